/*
 * Lets the user create, edit or delete a dated note with an optional yearly flag, reminder time
 * and colour, and hands the actual storage to AddNotePresenter through the AddNoteView callbacks.
 * onCreate reads the target date and note id from the launching intent, restores the saved colour
 * for that date, and asks the presenter for the stored note when the id is positive. A new note is
 * saved only after calendar permission is settled, by one of three routes: the direct request with
 * code 100, the permReqLauncher contract, or an immediate save when access is already held. Edits
 * and deletes skip the permission step and use detailAlarm, which showDetail fills. On success the
 * screen returns result code 1 and finishes, and a delete first cancels the reminder broadcast for
 * that date.
 */
package com.chad.mexicocalendario.feature.add_note

import android.Manifest
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.base.BaseActivity
import com.chad.mexicocalendario.feature.note.NoteActivity
import com.chad.mexicocalendario.helper.PreferenceHelper
import com.chad.mexicocalendario.helper.Utils
import com.chad.mexicocalendario.helper.Utils.colorDateTwo
import com.chad.mexicocalendario.models.CalendarDate
import com.chad.mexicocalendario.models.EventAlarm
import com.chad.mexicocalendario.receiver.AlarmReceiver
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class AddNoteActivity : BaseActivity(), AddNoteView {
  /**
   * Created in onCreate; every save, update, delete and detail request goes through it.
   */
  private var presenter: AddNotePresenter? = null

  /**
   * Yearly flag sent with save and update; it starts false and showDetail resets it to false for a
   * loaded note, so it has to be ticked again when editing.
   */
  private var isAnual = false
  /**
   * Set true when the yearly tick is switched off and false when it is switched on.
   */
  private var isAnualUpdate = false
  /**
   * Reminder state, true by default so a new note starts with the time row active; the time row's
   * text colour mirrors it, and the time picker reads that colour.
   */
  private var isReminder = true

  private lateinit var calendarDate: CalendarDate
  private lateinit var tvDate: TextView
  private lateinit var ibAnual: ImageButton
  private lateinit var ibReminder: ImageView
  private lateinit var etNote: EditText
  private lateinit var chkYearly: CheckBox
  private lateinit var btnDelete: Button
  private lateinit var tvTime: TextView
  private lateinit var imgTime: ImageView
  /**
   * Stored note being edited; null for a new note and until showDetail runs, while update and
   * delete read its id and date with !!.
   */
  private var detailAlarm: EventAlarm? = null

  /**
   * Taken from the launch intent and passed unchanged to presenter.delete.
   */
  private var count: Int = 0
  private var preferenceHelper: PreferenceHelper? = null
  /**
   * Swatch index 1 to 20 for the colour picker; onCreate replaces it with the value found for this
   * date.
   */
  private var colorIndex: Int? = 1

  /**
   * Order is READ then WRITE; hasPermissions and permReqLauncher use this array, while the direct
   * request in onClick lists the two the other way round.
   */
  private var PERMISSIONS = arrayOf(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)

  /**
   * Counts save taps on a new note: 0 selects the direct permission request, any higher value the
   * launcher route.
   */
  private var saveAttempts: Int? = 0
  /**
   * 0 means a new note; a positive value is the id of the stored note to edit.
   */
  private var id: Long? = 0

  /**
   * Reminder time in 24-hour form, 06:00 until the picker or showDetail changes it.
   */
  private var hour = 6
  private var min = 0

  /**
   * Registered as a field initializer so it exists before the activity starts, as the result API
   * requires. The callback saves only when every returned entry is granted; because all is true on
   * an empty map, an empty result also leads to saving. Any denial shows the settings dialog
   * instead.
   */
  private val permReqLauncher = registerForActivityResult(
    ActivityResultContracts.RequestMultiplePermissions()
  ) { isGranted ->
    val granted = isGranted.entries.all {
      it.value == true
    }
    if (granted) {
      presenter?.saveAlarm(
        etNote.text.trim().toString(),
        calendarDate.day,
        calendarDate.month,
        calendarDate.year,
        hour,
        min,
        0,
        colorIndex,
        isAnual,
        isReminder
      )
    } else {
      showPermissionDialog()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.add_note)

    setDisplayHome(true)

    preferenceHelper = PreferenceHelper(this)
    // Extras written by Start.execute; missing values default to 0 or false, so a launch without
    // an id opens a new note.
    id = intent.getLongExtra("id", 0)
    val day = intent.getIntExtra("day", 0)
    val month = intent.getIntExtra("month", 0)
    val year = intent.getIntExtra("year", 0)
    val isFree = intent.getBooleanExtra("isfree", false)
    count = intent.getIntExtra("count", 0)
    calendarDate = CalendarDate(day, month, year, isFree)

    // Colour is stored per date under a key such as color_5/3/ followed by the year for day 5,
    // month 3, and a value of 0 is treated as unset.
    colorIndex = preferenceHelper?.getInt("color_" + "$day/$month/$year")
    if (colorIndex == 0) {
      // With no colour stored, a date flagged under the matching alarm_ key takes its day number
      // as the index (day 7 gives 7); any other date gets index 1.
      if (preferenceHelper!!.getBoolean("alarm_" + "$day/$month/$year")) colorIndex = day else colorIndex = 1
    }
    setTitle(
      getString(R.string.create_notes),
      Utils.dayOfWeekToString(calendarDate.dayOfWeek) + ", " + calendarDate.day + " " + calendarDate.monthToStringName() + " " + calendarDate.year
    )

    // The presenter gets this activity as its view and has onCreate called before any detail
    // request is made.
    presenter = AddNotePresenter(this)
    presenter!!.onCreate(this)

    // Only stored notes are fetched; detailAlarm stays null until showDetail receives the note.
    if (id!! > 0) {
      presenter!!.getDetail(id!!)
    }
  }

  /**
   * Launcher route for later save attempts: saves at once when both calendar permissions are held,
   * otherwise asks for both through permReqLauncher, whose callback finishes the save or offers
   * the settings dialog.
   */
  private fun checkPermissionRequired() {
    val hasPermission = hasPermissions(this, PERMISSIONS)
    if (hasPermission) {
      presenter?.saveAlarm(
        etNote.text.trim().toString(),
        calendarDate.day,
        calendarDate.month,
        calendarDate.year,
        hour,
        min,
        0,
        colorIndex,
        isAnual,
        isReminder
      )
    } else {
      permReqLauncher.launch(PERMISSIONS)
    }
  }

  /**
   * Checks every permission without stopping early and returns false if any one is missing; an
   * empty array gives true.
   */
  private fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
    var hasAllPermissions = true
    for (permission in permissions) {
      val res: Int = ActivityCompat.checkSelfPermission(context, permission)
      if (res != PackageManager.PERMISSION_GRANTED) {
        hasAllPermissions = false
      }
    }
    return hasAllPermissions
  }

  /**
   * Reached only when the launcher reports a denial; Grant opens this app's system details page in
   * a new task, and Cancel just closes the dialog, so nothing is saved.
   */
  private fun showPermissionDialog() {
    val dialog = AlertDialog.Builder(this@AddNoteActivity)
    dialog.setTitle("Permission required")
    dialog.setMessage("This app requires calendar permission.")
    dialog.setPositiveButton("Grant") { dialog, which ->
      // open the app's settings screen
      dialog.cancel()
      val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      val uri = Uri.fromParts("package", this@AddNoteActivity.packageName, null)
      intent.data = uri
      startActivity(intent)
    }
    dialog.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
    dialog.show()
  }

  /**
   * Dispatches on the clicked view's id; one handler covers save, delete, colour, yearly, reminder
   * and time.
   */
  fun onClick(v: View) {
    if (v.id == R.id.btnSave) {
      // Non-blank text saves or updates; text that trims to empty turns Save into a delete prompt
      // for a stored note, or into a prompt to type something for a new one.
      if (etNote.text.trim().length > 0) {
        // New notes go through the permission routes; stored notes are updated without any
        // permission check.
        if (id!! <= 0) {
          // The first save attempt on a new note uses the direct permission request with code 100,
          // and later attempts go through permReqLauncher, whose denial path offers the settings
          // dialog.
          if (saveAttempts != 0) {
            checkPermissionRequired()
          } else {
            // Asks for both only when neither is granted; if either one is already granted, the
            // save goes ahead at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
            ) {
              ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR),
                100
              )
            } else {
              presenter?.saveAlarm(
                etNote.text.trim().toString(),
                calendarDate.day,
                calendarDate.month,
                calendarDate.year,
                hour,
                min,
                0,
                colorIndex,
                isAnual,
                isReminder
              )
            }
          }
          // Counted whether the save ran or a request was made, so the next tap on a new note
          // takes the launcher route.
          saveAttempts = saveAttempts!! + 1
        } else {
          // The update keeps the stored note's own date rather than the launch date, with the
          // current text, time, colour and flags.
          presenter?.updateAlarm(
            detailAlarm!!.id,
            etNote.text.trim().toString(),
            detailAlarm!!.day,
            detailAlarm!!.month!!,
            detailAlarm!!.year,
            hour,
            min,
            0,
            colorIndex,
            isAnual,
            isReminder
          )
        }
      } else {
        // Clearing the text of a stored note and pressing Save asks to delete it.
        if (id!! > 0) {
          val d = AlertDialog.Builder(this@AddNoteActivity)
          d.setTitle(getString(R.string.delete))
          d.setMessage(getString(R.string.are_you_sure_want_to_delete))
          d.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            dialog.dismiss()
            presenter!!.delete(detailAlarm!!, count)
          }

          d.setNegativeButton(
            getString(R.string.no),
            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }
          )
          val dialog = d.create()
          // Touching outside the dialog does not close it; deletion happens only after Yes.
          dialog.setCanceledOnTouchOutside(false)
          dialog.show()
        } else {
          val d = AlertDialog.Builder(this@AddNoteActivity)
          d.setMessage("Please fill note!")
          d.setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
          val dialog = d.create()
          dialog.setCanceledOnTouchOutside(false)
          dialog.show()
        }
      }
    } else if (v.id == R.id.btnDelete) {
      // Confirm-and-delete for a stored note; for a new note initView labels this button Cancel,
      // and it just closes the screen.
      if (id!! > 0) {
        val d = AlertDialog.Builder(this@AddNoteActivity)
        d.setTitle(getString(R.string.delete))
        d.setMessage(getString(R.string.are_you_sure_want_to_delete))
        d.setPositiveButton(getString(R.string.yes)) { dialog, which ->
          dialog.dismiss()
          presenter!!.delete(detailAlarm!!, count)
        }

        d.setNegativeButton(
          getString(R.string.no),
          DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }
        )
        val dialog = d.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
      } else {
        finish()
      }
    } else if (v.id == R.id.btnChooseColor || v.id == R.id.btnLabelChooseColor) {
      // Each swatch's listener updates the colour preview button with the index it picks.
      val btnChooseColor = findViewById<ImageView>(R.id.btnChooseColor)
      // Swatches come from view_choose_color; each one has its image cleared first, so only the
      // current choice gets the check mark set below.
      val inflater = layoutInflater
      val view = inflater.inflate(R.layout.view_choose_color, null)
      val dialog = Dialog(this)
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
      dialog.setContentView(view)
      dialog.setCancelable(true)
      dialog.show()

      val btnColor1 = dialog.findViewById<ImageButton>(R.id.btnColor1)
      btnColor1.setImageDrawable(null)
      btnColor1.setOnClickListener {
        colorIndex = 1
        // The chosen index goes through colorDateTwo to pick the drawable shown on the preview
        // button.
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor2 = dialog.findViewById<ImageButton>(R.id.btnColor2)
      btnColor2.setImageDrawable(null)
      btnColor2.setOnClickListener {
        colorIndex = 2
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor3 = dialog.findViewById<ImageButton>(R.id.btnColor3)
      btnColor3.setImageDrawable(null)
      btnColor3.setOnClickListener {
        colorIndex = 3
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor4 = dialog.findViewById<ImageButton>(R.id.btnColor4)
      btnColor4.setImageDrawable(null)
      btnColor4.setOnClickListener {
        colorIndex = 4
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor5 = dialog.findViewById<ImageButton>(R.id.btnColor5)
      btnColor5.setImageDrawable(null)
      btnColor5.setOnClickListener {
        colorIndex = 5
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor6 = dialog.findViewById<ImageButton>(R.id.btnColor6)
      btnColor6.setImageDrawable(null)
      btnColor6.setOnClickListener {
        colorIndex = 6
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor7 = dialog.findViewById<ImageButton>(R.id.btnColor7)
      btnColor7.setImageDrawable(null)
      btnColor7.setOnClickListener {
        colorIndex = 7
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor8 = dialog.findViewById<ImageButton>(R.id.btnColor8)
      btnColor8.setImageDrawable(null)
      btnColor8.setOnClickListener {
        colorIndex = 8
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor9 = dialog.findViewById<ImageButton>(R.id.btnColor9)
      btnColor9.setImageDrawable(null)
      btnColor9.setOnClickListener {
        colorIndex = 9
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor10 = dialog.findViewById<ImageButton>(R.id.btnColor10)
      btnColor10.setImageDrawable(null)
      btnColor10.setOnClickListener {
        colorIndex = 10
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor11 = dialog.findViewById<ImageButton>(R.id.btnColor11)
      btnColor11.setImageDrawable(null)
      btnColor11.setOnClickListener {
        colorIndex = 11
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor12 = dialog.findViewById<ImageButton>(R.id.btnColor12)
      btnColor12.setImageDrawable(null)
      btnColor12.setOnClickListener {
        colorIndex = 12
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor13 = dialog.findViewById<ImageButton>(R.id.btnColor13)
      btnColor13.setImageDrawable(null)
      btnColor13.setOnClickListener {
        colorIndex = 13
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor14 = dialog.findViewById<ImageButton>(R.id.btnColor14)
      btnColor14.setImageDrawable(null)
      btnColor14.setOnClickListener {
        colorIndex = 14
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor15 = dialog.findViewById<ImageButton>(R.id.btnColor15)
      btnColor15.setImageDrawable(null)
      btnColor15.setOnClickListener {
        colorIndex = 15
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor16 = dialog.findViewById<ImageButton>(R.id.btnColor16)
      btnColor16.setImageDrawable(null)
      btnColor16.setOnClickListener {
        colorIndex = 16
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor17 = dialog.findViewById<ImageButton>(R.id.btnColor17)
      btnColor17.setImageDrawable(null)
      btnColor17.setOnClickListener {
        colorIndex = 17
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor18 = dialog.findViewById<ImageButton>(R.id.btnColor18)
      btnColor18.setImageDrawable(null)
      btnColor18.setOnClickListener {
        colorIndex = 18
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor19 = dialog.findViewById<ImageButton>(R.id.btnColor19)
      btnColor19.setImageDrawable(null)
      btnColor19.setOnClickListener {
        colorIndex = 19
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }
      val btnColor20 = dialog.findViewById<ImageButton>(R.id.btnColor20)
      btnColor20.setImageDrawable(null)
      btnColor20.setOnClickListener {
        colorIndex = 20
        btnChooseColor.setImageDrawable(resources.getDrawable(colorDateTwo(colorIndex!!)))
        dialog.dismiss()
      }

      // Marks the swatch matching the current index; an index outside 1 to 20 leaves every swatch
      // unmarked.
      if (colorIndex == 1) {
        btnColor1.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 2) {
        btnColor2.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 3) {
        btnColor3.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 4) {
        btnColor4.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 5) {
        btnColor5.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 6) {
        btnColor6.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 7) {
        btnColor7.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 8) {
        btnColor8.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 9) {
        btnColor9.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 10) {
        btnColor10.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 11) {
        btnColor11.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 12) {
        btnColor12.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 13) {
        btnColor13.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 14) {
        btnColor14.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 15) {
        btnColor15.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 16) {
        btnColor16.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 17) {
        btnColor17.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 18) {
        btnColor18.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 19) {
        btnColor19.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      } else if (colorIndex == 20) {
        btnColor20.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
      }
    } else if (v.id == R.id.ibAnual || v.id == R.id.btnLabelAnual) {
      // Toggles the yearly tick; the check image is its only visible state.
      if (isAnual) {
        ibAnual.setImageDrawable(null)
        isAnual = false
        isAnualUpdate = true
      } else {
        ibAnual.setImageDrawable(getDrawable(R.drawable.ic_check_gray))
        isAnual = true
        isAnualUpdate = false
      }
    } else if (v.id == R.id.btnReminder) {
      // Turning the reminder off greys the time row, and that grey colour is what stops the time
      // picker from opening.
      if (isReminder) {
        ibReminder.setImageDrawable(null)
        isReminder = false
        imgTime.setColorFilter(resources.getColor(R.color.gray2))
        tvTime.setTextColor(resources.getColor(R.color.gray2))
      } else {
        ibReminder.setImageDrawable(getDrawable(R.drawable.ic_check_gray))
        isReminder = true
        imgTime.setColorFilter(resources.getColor(R.color.black))
        tvTime.setTextColor(resources.getColor(R.color.black))
      }
    } else if (v.id == R.id.btnTime) {
      // The text colour stands in for the reminder state: the picker opens only while the time row
      // is black, that is while the reminder is on.
      if (tvTime.currentTextColor == resources.getColor(R.color.black)) {
        val mTimePicker: TimePickerDialog
        mTimePicker =
          TimePickerDialog(
            this,
            { timePicker, selectedHour, selectedMinute ->
              hour = selectedHour
              min = selectedMinute
              // A pick from 00:00 to 00:05 is stored as 00:01; any other pick is stored as chosen.
              if (selectedHour == 0 && selectedMinute <= 5) {
                hour = 0
                min = 1
              }
              // Pads single digits to two, so hour 9 and minute 5 show as 09:05.
              val hourresult = if (hour < 10) "0$selectedHour" else "$selectedHour"
              val minutresult = if (min < 10) "0$selectedMinute" else "$selectedMinute"
              tvTime.setText("$hourresult:$minutresult")
            },
            hour,
            min,
            true
          ) //Yes 24 hour time
        mTimePicker.show()
      }
    }
  }

  /**
   * Handles only request code 100 from the first save attempt; the launcher route reports through
   * permReqLauncher instead.
   */
  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode == 100) {
      // Only the first result is checked, which is WRITE_CALENDAR given the order of the array
      // passed above. If the user denies, or the request is cancelled and no result comes back,
      // nothing is saved and no message is shown.
      if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
        presenter?.saveAlarm(
          etNote.text.trim().toString(),
          calendarDate.day,
          calendarDate.month,
          calendarDate.year,
          hour,
          min,
          0,
          colorIndex,
          isAnual,
          isReminder
        )
      }
    }
  }

  /**
   * Loads a banner ad, binds the views and draws the initial time, button label, reminder state
   * and colour from the fields. It reads id and colorIndex with !!, so both must be non-null when
   * it runs.
   */
  override fun initView() {
    val mAdView = findViewById<AdView>(R.id.adView)
    val adRequest = AdRequest.Builder().build()
    mAdView.loadAd(adRequest)

    findViewById<ImageView>(R.id.ivIcon).setVisibility(View.GONE)
    tvDate = findViewById(R.id.tvDate)
    ibAnual = findViewById(R.id.ibAnual)
    ibReminder = findViewById(R.id.ibReminder)
    etNote = findViewById(R.id.etName)
    chkYearly = findViewById(R.id.chkYearly)
    btnDelete = findViewById(R.id.btnDelete)
    imgTime = findViewById(R.id.imgTime)
    tvTime = findViewById(R.id.tvTime)
    val hourresult = if (hour < 10) "0$hour" else "$hour"
    val minutresult = if (min < 10) "0$min" else "$min"
    tvTime.setText("$hourresult:$minutresult")

    // Delete for a stored note, Cancel for a new one, matching what onClick does with btnDelete.
    if (id!! > 0) btnDelete.setText(getString(R.string.delete)) else btnDelete.setText(
      getString(
        R.string.cancel
      )
    )

    if (isReminder) {
      ibReminder.setImageDrawable(getDrawable(R.drawable.ic_check_gray))
      tvTime.setTextColor(resources.getColor(R.color.black))
      imgTime.setColorFilter(resources.getColor(R.color.black))
    } else {
      ibReminder.setImageDrawable(null)
      tvTime.setTextColor(resources.getColor(R.color.gray2))
      imgTime.setColorFilter(resources.getColor(R.color.gray2))
    }

    findViewById<ImageView>(R.id.btnChooseColor).setImageDrawable(
      resources.getDrawable(
        colorDateTwo(
          colorIndex!!
        )
      )
    )
  }

  override fun initListener() {}

  /**
   * Returns result code 1 with an empty intent to the launching screen, then closes.
   */
  override fun successSaveAlarm() {
    Toast.makeText(applicationContext, getString(R.string.success), Toast.LENGTH_SHORT).show()
    setResult(1, Intent())
    finish()
  }

  /**
   * Rebuilds the PendingIntent the reminder used, with the same receiver class and request code,
   * which is what PendingIntent matching compares, so the cancel below finds it.
   */
  override fun successDeleteAlarm(eventAlarm: EventAlarm) {
    Toast.makeText(applicationContext, getString(R.string.success), Toast.LENGTH_SHORT).show()

    val alarmManager =
      getSystemService(Context.ALARM_SERVICE) as AlarmManager

    val intent = Intent(this, AlarmReceiver::class.java)
    intent.putExtra("name", eventAlarm.name)
    // The request code is the date as yyyymmdd with a 0-based month, as the alarm screen schedules
    // it, so cancelling here removes only a pending broadcast of this date.
    val reqCode: Int = eventAlarm.year!! * 10000 + eventAlarm.month!! * 100 + eventAlarm.day!!
    // From Android 12 (S) a PendingIntent needs a mutability flag, so FLAG_IMMUTABLE is used
    // there; older versions use FLAG_CANCEL_CURRENT.
    val pending = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      PendingIntent.getBroadcast(this, reqCode, intent, PendingIntent.FLAG_IMMUTABLE)
    } else {
      PendingIntent.getBroadcast(this, reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }
    // Schedules the broadcast for the current time and cancels it straight after, so no alarm
    // stays set on this PendingIntent.
    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pending)
    alarmManager.cancel(pending)

    setResult(1, Intent())
    finish()
  }

  /**
   * Fills the form from a stored note and keeps it in detailAlarm for update and delete. The
   * colour is not read from the note; it stays as onCreate found it for the date.
   */
  override fun showDetail(eventAlarm: EventAlarm) {
    detailAlarm = eventAlarm
    etNote.setText(eventAlarm.name.toString())
    isAnual = false
    ibAnual.setImageDrawable(null)

    // The reminder state comes from the presenter's reading of the note, and the time row is set
    // black or grey to match, which also decides whether the picker opens.
    isReminder = presenter!!.getIsReminder(eventAlarm)

    if (isReminder) {
      ibReminder.setImageDrawable(getDrawable(R.drawable.ic_check_gray))
      tvTime.setTextColor(resources.getColor(R.color.black))
      imgTime.setColorFilter(resources.getColor(R.color.black))
    } else {
      ibReminder.setImageDrawable(null)
      tvTime.setTextColor(resources.getColor(R.color.gray2))
      imgTime.setColorFilter(resources.getColor(R.color.gray2))
    }
    // The note's hour and minute must be set; they replace the 06:00 default, so a later update
    // keeps them.
    hour = eventAlarm.hour!!
    min = eventAlarm.minute!!
    val hourresult = if (hour < 10) "0$hour" else "$hour"
    val minutresult = if (min < 10) "0$min" else "$min"
    tvTime.setText("$hourresult:$minutresult")
  }

  /**
   * Launch helper: the extra keys must match those onCreate reads, and id 0 opens a new note for
   * the given date.
   */
  object Start {
    fun execute(
      noteActivity: NoteActivity,
      context: Context,
      id: Long,
      day: Int,
      month: Int,
      year: Int,
      isFree: Boolean,
      count: Int
    ) {
      val intent = Intent(context, AddNoteActivity::class.java)
      intent.putExtra("id", id)
      intent.putExtra("day", day)
      intent.putExtra("month", month)
      intent.putExtra("year", year)
      intent.putExtra("isfree", isFree)
      intent.putExtra("count", count)
      // The result comes back to noteActivity with request code 1.
      ActivityCompat.startActivityForResult(noteActivity, intent, 1, null)
    }
  }
}
