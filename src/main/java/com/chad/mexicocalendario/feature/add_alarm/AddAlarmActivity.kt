/*
 * Lets the user write, change or remove the note kept for one calendar date, and returns a result
 * to MainActivity, which opens the screen. onCreate rebuilds the date from the launch extras,
 * reads the starting color from preferences, then hands the date to AddAlarmPresenter through
 * getDetail. showDetail receives the stored record into detailAlarm and the note field. The Save
 * and Delete clicks choose between save, update and delete by whether that record already has a
 * name, and the two success callbacks each set result code 1 and close the screen. Pressing Back
 * first shows an interstitial ad when one has loaded.
 */
package com.chad.mexicocalendario.feature.add_alarm

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.base.BaseActivity
import com.chad.mexicocalendario.feature.main.MainActivity
import com.chad.mexicocalendario.helper.PreferenceHelper
import com.chad.mexicocalendario.helper.Utils
import com.chad.mexicocalendario.models.CalendarDate
import com.chad.mexicocalendario.models.EventAlarm
import com.chad.mexicocalendario.receiver.AlarmReceiver
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * The presenter is built with this activity as its view, and the overrides showDetail,
 * successSaveAlarm and successDeleteAlarm are where the date's record and the outcome of save and
 * delete land.
 */
class AddAlarmActivity : BaseActivity(), AddAlarmView {

    /**
     * Built once in onCreate from the launch extras. It feeds both the title and the presenter's
     * getDetail call.
     */
    private var calendarDate: CalendarDate? = null
    /**
     * Set only in showDetail. onClick dereferences it with !!, so it must be set before Save or
     * Delete is handled. An empty name is treated as no stored record: Save then creates one, and
     * Delete just closes.
     */
    private var detailAlarm: EventAlarm? = null

    private var etNote: EditText? = null
    private var chkYearly: CheckBox? = null
    private var presenter: AddAlarmPresenter? = null

    /**
     * Swatch number in the color dialog, which offers 1 to 20. It starts at 1, is replaced in
     * onCreate from preferences and by each pick in the dialog, and leaves this screen only as the
     * last argument of saveAlarm or updateAlarm.
     */
    private var colorIndex: Int? = 1
    private var preferenceHelper: PreferenceHelper? = null
    /**
     * Set by the load callback in initView and cleared when the load fails. displayInterstitial
     * shows it only while it is non-null.
     */
    private var mInterstitialAd: InterstitialAd? = null

    object Start {
        /**
         * Starts this screen for a result with request code 1. The extra keys must match the ones
         * onCreate reads, which fall back to 0 for the date parts and false for isfree when a key
         * is absent.
         */
        fun execute(
                mainActivity: MainActivity,
                context: Context,
                day: Int,
                month: Int,
                year: Int,
                isFree: Boolean
        ) {
            val intent = Intent(context, AddAlarmActivity::class.java)
            intent.putExtra("day", day)
            intent.putExtra("month", month)
            intent.putExtra("year", year)
            intent.putExtra("isfree", isFree)
            ActivityCompat.startActivityForResult(mainActivity, intent, 1, null)
        }
    }

    /**
     * The banner and the interstitial share one AdRequest. The interstitial loads asynchronously,
     * so mInterstitialAd stays null until onAdLoaded runs, and a Back press before then closes the
     * screen with no ad.
     */
    override fun initView() {
        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        InterstitialAd.load(this,getString(R.string.admob_interstitial), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                mInterstitialAd = null
            }
        })

        val ivIcon = findViewById<ImageView>(R.id.ivIcon)
        ivIcon.visibility = View.GONE
        etNote = findViewById(R.id.etName)
        chkYearly = findViewById(R.id.chkYearly)

        // The color button takes the color of colorIndex as it stands when this runs. Later picks
        // recolor the same button from the dialog listeners in onClick.
        val btnChooseColor = findViewById<ImageButton>(R.id.btnChooseColor)
        btnChooseColor.setBackgroundColor(
                resources.getColor(Utils.colorDate(colorIndex!!))
        )
    }

    /**
     * Back never reaches the default handling. displayInterstitial decides when finish runs, and
     * it may wait until the ad is dismissed.
     */
    override fun onBackPressed() {
        displayInterstitial()
    }

    /**
     * The callback is attached before show so that closing the ad also closes this screen. Without
     * it, dismissing the ad would return to the form.
     */
    fun displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    finish()
                }

                // If the ad fails to show, the screen closes as it does without an ad.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    finish()
                }

                override fun onAdShowedFullScreenContent() {}
                override fun onAdImpression() {}
                override fun onAdClicked() {}
            }
            mInterstitialAd!!.show(this)
        } else {
            // No ad is available yet, or the load failed, so the screen closes at once.
            finish()
        }
    }

    override fun initListener() {}

    /**
     * The presenter is created last because getDetail needs calendarDate, which is built a few
     * steps earlier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_alarm)
        setDisplayHome(true)

        preferenceHelper = PreferenceHelper(this)

        val day = intent.getIntExtra("day", 0)
        val month = intent.getIntExtra("month", 0)
        val year = intent.getIntExtra("year", 0)
        val isFree = intent.getBooleanExtra("isfree", false)

        calendarDate = CalendarDate(day, month, year, isFree)

        // Example: day 5, month 3, year 2024 gives the key color_5/3/2024. A stored 0 becomes the
        // day number, 5 here, when the boolean alarm_5/3/2024 is true, and becomes 1 otherwise.
        // Any other stored value is kept unchanged.
        colorIndex = preferenceHelper?.getInt("color_$day/$month/$year")
        if (colorIndex != null && colorIndex == 0) {
            colorIndex = if (preferenceHelper!!.getBoolean("alarm_$day/$month/$year")) day else 1
        }

        val dayOfWeekString = Utils.dayOfWeekToString(
                calendarDate!!.dayOfWeek
        )
        val dayText = calendarDate!!.day
        val monthText = calendarDate!!.monthToStringName()
        val yearText = calendarDate!!.year

        title = "$dayOfWeekString, $dayText $monthText $yearText"

        presenter = AddAlarmPresenter(this)
        presenter!!.onCreate(this)
        presenter!!.getDetail(calendarDate!!)
    }

    /**
     * Handles three buttons by id. Save with text creates or updates, Save with blank text deletes
     * an existing record, and Delete removes an existing record or just closes. Closing after save
     * or delete is left to the success callbacks.
     */
    fun onClick(v: View) {
        if (v.id == R.id.btnSave) {
            // The text is trimmed both for this check and when it is sent, so input made only of
            // spaces counts as blank and takes the delete branch.
            if (etNote!!.text.trim().toString().length > 0) {
                if (detailAlarm!!.name!!.isEmpty()) {
                    // A new record takes its date from detailAlarm rather than calendarDate. Its
                    // remaining integer arguments are fixed literals instead of values from the
                    // record.
                    presenter?.saveAlarm(
                            "" + etNote!!.text.trim(),
                            detailAlarm!!.day,
                            detailAlarm!!.month,
                            detailAlarm!!.year,
                            1, 1, 0, colorIndex
                    )
                } else {
                    // An existing record keeps its id, date, hour and minute. Only the trimmed
                    // text and colorIndex change.
                    presenter?.updateAlarm(
                            detailAlarm!!.id,
                            "" + etNote!!.text.trim(),
                            detailAlarm!!.day,
                            detailAlarm!!.month,
                            detailAlarm!!.year,
                            detailAlarm!!.hour,
                            detailAlarm!!.minute,
                            0, colorIndex
                    )
                }
            } else {
                // Clearing the text of a stored note and pressing Save removes the note. With
                // nothing stored, this branch does nothing and the screen stays open.
                if (detailAlarm!!.name!!.isNotEmpty()) {
                    presenter!!.deleteData(detailAlarm!!)
                }
            }
        } else if (v.id == R.id.btnDelete) {
            // With no stored record there is nothing to delete, so the screen simply closes
            // without setting a result.
            if (detailAlarm!!.name!!.isNotEmpty()) {
                presenter!!.deleteData(detailAlarm!!)
            } else {
                finish()
            }
        } else if (v.id == R.id.btnChooseColor) {
            // A fresh dialog is inflated on every press. v is the color button itself, so each
            // swatch listener can recolor it directly.
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.view_choose_color, null)
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(view)
            dialog.setCancelable(true)
            dialog.show()

            // Every swatch gets the same three steps. Its image is cleared so only the swatch
            // marked by the when below shows a check. A tap sets colorIndex to the swatch's
            // number, recolors the button through Utils.colorDate, and dismisses the dialog.
            val btnColor1 = dialog.findViewById<ImageButton>(R.id.btnColor1)
            btnColor1.setImageDrawable(null)
            btnColor1.setOnClickListener {
                colorIndex = 1
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor2 = dialog.findViewById<ImageButton>(R.id.btnColor2)
            btnColor2.setImageDrawable(null)
            btnColor2.setOnClickListener {
                colorIndex = 2
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor3 = dialog.findViewById<ImageButton>(R.id.btnColor3)
            btnColor3.setImageDrawable(null)
            btnColor3.setOnClickListener {
                colorIndex = 3
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor4 = dialog.findViewById<ImageButton>(R.id.btnColor4)
            btnColor4.setImageDrawable(null)
            btnColor4.setOnClickListener {
                colorIndex = 4
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor5 = dialog.findViewById<ImageButton>(R.id.btnColor5)
            btnColor5.setImageDrawable(null)
            btnColor5.setOnClickListener {
                colorIndex = 5
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor6 = dialog.findViewById<ImageButton>(R.id.btnColor6)
            btnColor6.setImageDrawable(null)
            btnColor6.setOnClickListener {
                colorIndex = 6
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor7 = dialog.findViewById<ImageButton>(R.id.btnColor7)
            btnColor7.setImageDrawable(null)
            btnColor7.setOnClickListener {
                colorIndex = 7
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor8 = dialog.findViewById<ImageButton>(R.id.btnColor8)
            btnColor8.setImageDrawable(null)
            btnColor8.setOnClickListener {
                colorIndex = 8
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor9 = dialog.findViewById<ImageButton>(R.id.btnColor9)
            btnColor9.setImageDrawable(null)
            btnColor9.setOnClickListener {
                colorIndex = 9
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            // The pick is held only in colorIndex. Closing the screen without Save leaves the
            // stored color as it was.
            val btnColor10 = dialog.findViewById<ImageButton>(R.id.btnColor10)
            btnColor10.setImageDrawable(null)
            btnColor10.setOnClickListener {
                colorIndex = 10
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor11 = dialog.findViewById<ImageButton>(R.id.btnColor11)
            btnColor11.setImageDrawable(null)
            btnColor11.setOnClickListener {
                colorIndex = 11
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor12 = dialog.findViewById<ImageButton>(R.id.btnColor12)
            btnColor12.setImageDrawable(null)
            btnColor12.setOnClickListener {
                colorIndex = 12
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor13 = dialog.findViewById<ImageButton>(R.id.btnColor13)
            btnColor13.setImageDrawable(null)
            btnColor13.setOnClickListener {
                colorIndex = 13
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor14 = dialog.findViewById<ImageButton>(R.id.btnColor14)
            btnColor14.setImageDrawable(null)
            btnColor14.setOnClickListener {
                colorIndex = 14
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor15 = dialog.findViewById<ImageButton>(R.id.btnColor15)
            btnColor15.setImageDrawable(null)
            btnColor15.setOnClickListener {
                colorIndex = 15
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor16 = dialog.findViewById<ImageButton>(R.id.btnColor16)
            btnColor16.setImageDrawable(null)
            btnColor16.setOnClickListener {
                colorIndex = 16
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor17 = dialog.findViewById<ImageButton>(R.id.btnColor17)
            btnColor17.setImageDrawable(null)
            btnColor17.setOnClickListener {
                colorIndex = 17
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor18 = dialog.findViewById<ImageButton>(R.id.btnColor18)
            btnColor18.setImageDrawable(null)
            btnColor18.setOnClickListener {
                colorIndex = 18
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            val btnColor19 = dialog.findViewById<ImageButton>(R.id.btnColor19)
            btnColor19.setImageDrawable(null)
            btnColor19.setOnClickListener {
                colorIndex = 19
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }

            // Swatch 20 is the last one wired up, which makes 20 the highest value a pick can give
            // colorIndex.
            val btnColor20 = dialog.findViewById<ImageButton>(R.id.btnColor20)
            btnColor20.setImageDrawable(null)
            btnColor20.setOnClickListener {
                colorIndex = 20
                v.setBackgroundColor(resources.getColor(Utils.colorDate(colorIndex!!)))
                dialog.dismiss()
            }


            // Marks the current pick. A colorIndex outside 1 to 20 leaves every swatch unchecked,
            // for example 25 when onCreate took the day number of the 25th.
            when (colorIndex) {
                1 -> btnColor1.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                2 -> btnColor2.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                3 -> btnColor3.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                4 -> btnColor4.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                5 -> btnColor5.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                6 -> btnColor6.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                7 -> btnColor7.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                8 -> btnColor8.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                9 -> btnColor9.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                10 -> btnColor10.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                11 -> btnColor11.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                12 -> btnColor12.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                13 -> btnColor13.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                14 -> btnColor14.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                15 -> btnColor15.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                16 -> btnColor16.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                17 -> btnColor17.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                18 -> btnColor18.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                19 -> btnColor19.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
                20 -> btnColor20.setImageDrawable(resources.getDrawable(R.drawable.ic_check))
            }
        }
    }

    /**
     * Reports result code 1 with an empty intent to the activity that started this one with
     * request code 1 in Start, then closes.
     */
    override fun successSaveAlarm(eventAlarm: EventAlarm) {
        Toast.makeText(applicationContext, getString(R.string.success), Toast.LENGTH_SHORT).show()
        setResult(1, Intent())
        finish()
    }

    override fun successDeleteAlarm(eventAlarm: EventAlarm) {
        Toast.makeText(applicationContext, getString(R.string.success), Toast.LENGTH_SHORT).show()

        // The system alarm service is fetched here so the alarm tied to the deleted note can be
        // cleared.
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(
                this@AddAlarmActivity, AlarmReceiver::class.java
        ).apply {
            putExtra("name", eventAlarm.name)
        }

        // The request code is the date as yyyymmdd with a 0-based month, so 5/3/2024 gives
        // 20240305. Android matches a PendingIntent by request code and intent filter (action, data,
        // component, categories), not by extras such as "name". This code has to match the one used
        // when the alarm was scheduled, or the cancel below will not find that alarm.
        val requestCode = eventAlarm.year!! * 10000 + eventAlarm.month!! * 100 + eventAlarm.day!!
        // The !! operators before this point require year, month and day to be set on the record.
        // From S onward a PendingIntent has to declare its mutability, so FLAG_IMMUTABLE is
        // passed. Before S, FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
        // intent's name extra.
        val pendingIntent: PendingIntent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.getBroadcast(
                            this@AddAlarmActivity,
                            requestCode,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    PendingIntent.getBroadcast(
                            this@AddAlarmActivity,
                            requestCode,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

        // The set is followed straight away by cancel with the same PendingIntent, so cancel
        // removes every alarm registered with an equal intent, the one just set included.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent)
        alarmManager.cancel(pendingIntent)

        // The same result code 1 as successSaveAlarm, so the caller receives one code for both a
        // save and a delete.
        setResult(1, Intent())
        finish()
    }

    /**
     * Stores the record that onClick relies on and copies its name into the field. An unchanged
     * Save then goes to updateAlarm, and an emptied field goes to delete.
     */
    override fun showDetail(eventAlarm: EventAlarm) {
        detailAlarm = eventAlarm
        etNote!!.setText(detailAlarm!!.name.toString())
    }
}
