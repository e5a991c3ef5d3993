/*
 * Shows a month calendar with a background picture for the shown month, today's date in a header,
 * and a list of events for that month. The events come from MainPresenter, which answers getData
 * through showData, where the adapter contents are replaced. Paging the calendar reloads the list
 * and picture through OnCalendarDayViewSlide. Tapping a day either pages toward that day's month
 * or opens the note screen for it. The shown month and year live in the shared App.month and
 * App.year fields, while buildMainView stores today's month and year separately in App.appMonth
 * and App.appYear.
 */
package com.chad.mexicocalendario.feature.main

import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.mexicocalendario.App
import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.base.BaseActivity
import com.chad.mexicocalendario.feature.note.NoteActivity
import com.chad.mexicocalendario.helper.Utils
import com.chad.mexicocalendario.models.CalendarDate
import com.chad.mexicocalendario.models.EventAlarm
import com.chad.mexicocalendario.receiver.DayViewClickReceiver
import com.chad.mexicocalendario.views.CalendarDayView
import com.chad.mexicocalendario.views.CustomCalendarView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : BaseActivity(), CalendarDayView.OnCalendarDayViewClickListener,
    CalendarDayView.OnCalendarSlideClickListener,
    MainView {
    private var mDayViewClickReceiver: DayViewClickReceiver? = null
    private lateinit var customCalendarView: CustomCalendarView
    private lateinit var mTextMainDay: TextView
    private lateinit var ivImg: ImageView
    /**
     * Created in onCreate before the presenter starts, because initView attaches it to the list
     * and showData fills it.
     */
    private lateinit var adapter: MainAdapter
    private lateinit var presenter: MainPresenter
    private var data: List<EventAlarm>? = null
    private var rvList: RecyclerView? = null
    /**
     * Holds twelve drawables filled in initView, indexed directly by month, so any month used as
     * an index must be 0 through 11.
     */
    private var imgs = intArrayOf()
    private var consentInformation: ConsentInformation? = null

    /**
     * Both the cached consent check and the consent-form callback may try to start the ads SDK;
     * this flag lets only the first attempt through.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        title = getString(R.string.app_name)
        App.IS_LOAD_ADS = true
        // Consent is requested before the presenter starts, so the ads SDK can begin while the
        // screen is still being built.
        requestConsentForm()
        adapter = MainAdapter(this)
        presenter = MainPresenter(this)
        presenter.onCreate(this)
        presenter.initData()
        presenter.getData(App.month, App.year)
    }

    /**
     * Asks the consent SDK for an updated status and, once it arrives, shows the consent form if
     * one is needed. Ads are started only when the SDK reports that ads may be requested. A failed
     * update is ignored.
     */
    private fun requestConsentForm() {
        val params: ConsentRequestParameters = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation?.requestConsentInfoUpdate(
            this,
            params,
            {
                // After the form is closed, or when no form is needed, canRequestAds is checked
                // again because the user's answer may have changed it.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this
                ) { e: FormError? ->
                    if (consentInformation!!.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            }
        ) { formError: FormError? -> }

        // This check uses the consent already stored from an earlier run, so returning users get
        // ads without waiting for the network update.
        if (consentInformation!!.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the old value: the first call sees false, stores true and continues,
        // and every later call sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }
        MobileAds.initialize(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the local receiver that initView registered, so it does not outlive the
        // activity.
        unregisterDayViewClickReceiver()
    }

    override fun OnCalendarDayViewClick(day: CalendarDate?) {
        // A day outside the shown month moves the pager towards it; a day of the shown month opens its notes
        if (day!!.month > App.month!!) {
            if (day.year <= App.year!!) {
                // Together with the check above, this branch is taken only for a strictly earlier
                // year; a larger month in the same or a later year pages forward.
                if (App.year == null || day.year != App.year) {
                    customCalendarView.pagerPrev()
                    return
                }
            }
            customCalendarView.pagerNext()
            return
        } else if (day.month < App.month!!) {
            // Example: the calendar shows December 2023 and the tap is on 1 January 2024. The
            // month is smaller but the year is later, so the pager goes forward.
            if (day.year > App.year!!) {
                customCalendarView.pagerNext()
                return
            }
            customCalendarView.pagerPrev()
            return
        }
        // A day whose month equals the shown month reaches this point and opens its note screen
        // with its day, month, year and free-day flag.
        NoteActivity.Start.execute(
            this,
            this,
            day.day,
            day.month,
            day.year,
            day.isFree
        )
    }

    /**
     * Loads the banner ad, binds the views, sets up the event list, registers the day-click
     * receiver, writes today's header and shows the background for App.month.
     */
    override fun initView() {
        val adView = findViewById<AdView>(R.id.adView)
        val request = AdRequest.Builder().build()
        adView.loadAd(request)
        ivImg = findViewById(R.id.ivImg)
        customCalendarView = findViewById(R.id.activity_main_view_custom_calendar)
        customCalendarView.setSlideListener(this)
        mTextMainDay = findViewById(R.id.activity_main_text_day_of_month)
        rvList = findViewById(R.id.rvList)
        rvList?.layoutManager = LinearLayoutManager(this)
        rvList?.adapter = adapter
        // The list height follows its contents and nested scrolling is turned off, so the list
        // scrolls with the surrounding layout instead of on its own.
        rvList?.setHasFixedSize(false)
        rvList?.isNestedScrollingEnabled = false
        imgs = intArrayOf(
            R.drawable.bg1,
            R.drawable.bg2,
            R.drawable.bg3,
            R.drawable.bg4,
            R.drawable.bg5,
            R.drawable.bg6,
            R.drawable.bg7,
            R.drawable.bg8,
            R.drawable.bg9,
            R.drawable.bg10,
            R.drawable.bg11,
            R.drawable.bg12
        )
        mDayViewClickReceiver = DayViewClickReceiver(this)
        registerDayViewClickReceiver()
        buildMainView()
        // App.month must already be set here, because it is unwrapped and used as an index into
        // imgs.
        ivImg.setImageResource(imgs[App.month!!])
    }

    override fun onResume() {
        super.onResume()
    }

    private fun buildMainView() {
        // Uses the device's current date, not the shown month, so the header always shows today.
        val date = CalendarDate(Calendar.getInstance())
        App.appMonth = date.month
        App.appYear = date.year
        mTextMainDay.text =
            "${Utils.dayOfWeekToString(date.dayOfWeek)}, ${date.day} ${date.monthToStringName()} ${date.year}"
    }

    /**
     * Called when the calendar pages. Month and year must not be null: the month is unwrapped for
     * the picture, and both are passed on to reload the event list.
     */
    override fun OnCalendarDayViewSlide(month: Int?, year: Int?) {
        ivImg.setImageResource(imgs[month!!])
        presenter.getData(month, year)
    }

    override fun initListener() {

    }

    /**
     * Opens the Muslim-mode dialog with its switch preset from the presenter. Save stores the
     * switch state, reloads the current month's events and refreshes the calendar. Cancel changes
     * nothing. A tap outside does not close the dialog.
     */
    fun onClick(view: View) {
        if (view.id == R.id.ibMuslimCalendar) {
            val builder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            val dialogLayout =
                inflater.inflate(R.layout.muslim_dialog, null)
            builder.setView(dialogLayout)
            val sMode = dialogLayout.findViewById<Switch>(R.id.sMode)
            sMode.isChecked = presenter.getIsMuslim()
            builder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
            builder.setPositiveButton(getString(R.string.save)) { dialog, which ->
                presenter.setIsMuslim(sMode.isChecked)
                presenter.getData(App.month, App.year)
                customCalendarView.refresh()
                Toast.makeText(applicationContext, getString(R.string.success), Toast.LENGTH_SHORT)
                    .show()
            }
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    private fun registerDayViewClickReceiver() {
        if (mDayViewClickReceiver == null) return
        // Only broadcasts with this action sent through LocalBroadcastManager in this process
        // reach the receiver.
        val filter = IntentFilter("action_calendar_day_view_click")
        val manager = LocalBroadcastManager.getInstance(this)
        manager.registerReceiver(mDayViewClickReceiver!!, filter)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Stays true for every item handled here; any other item is passed to the superclass,
        // whose answer is returned.
        var result = true
        when (item.itemId) {
            R.id.share -> {
                val text = "\n                     Free download " + getString(R.string.app_name) +
                        "\n               \n                   https://play.google.com/store/apps/details?id=com.chad.mexicocalendario&hl=es\n                   "
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                // Asks for the chosen share target to open as its own document task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                intent.putExtra(Intent.EXTRA_TEXT, text)
                startActivity(Intent.createChooser(intent, "Share via"))
            }
            R.id.about -> {
                val builder = AlertDialog.Builder(this)
                val message = "Version Name : 1.1.1\nVersion Code : 13"
                builder.setTitle(getString(R.string.app_name))
                builder.setMessage(message)
                builder.setCancelable(true)
                builder.setNegativeButton("OK") { dialog, which -> }
                val alert = builder.create()
                alert.show()

            }
            R.id.rate -> startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.chad.mexicocalendario&hl=es")
                )
            )
            // Shows the same Muslim-mode dialog and save behaviour as onClick.
            R.id.islamic -> {
                val builder = AlertDialog.Builder(this)
                val inflater = layoutInflater
                val dialogLayout =
                    inflater.inflate(R.layout.muslim_dialog, null)
                builder.setView(dialogLayout)
                val sMode = dialogLayout.findViewById<Switch>(R.id.sMode)
                sMode.isChecked = presenter.getIsMuslim()
                builder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
                builder.setPositiveButton(getString(R.string.save)) { dialog, which ->
                    presenter.setIsMuslim(sMode.isChecked)
                    presenter.getData(App.month, App.year)
                    customCalendarView.refresh()
                    Toast.makeText(applicationContext, getString(R.string.success), Toast.LENGTH_SHORT)
                        .show()
                }
                val dialog = builder.create()
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    private fun unregisterDayViewClickReceiver() {
        // The null check covers the case where initView never ran, so no receiver was created or
        // registered.
        if (mDayViewClickReceiver == null) return
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(mDayViewClickReceiver!!)
    }

    /**
     * Keeps a reference to the list, then replaces the adapter contents and redraws all rows,
     * because the whole month's events are swapped at once.
     */
    override fun showData(data: MutableList<EventAlarm>) {
        this.data = data
        adapter.clear()
        adapter.addAll(data)
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a started screen returns request code 1 with result code 1, the events for the
        // shown month are reloaded and the calendar is redrawn.
        if (requestCode == 1 && resultCode == 1) {
            presenter.getData(App.month, App.year)
            customCalendarView.refresh()
        }
    }

}
