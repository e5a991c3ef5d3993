/*
 * Shows the notes saved for one calendar day and lets the user open them or add new ones. onCreate
 * reads the day, month, year and isfree extras and builds the adapter. It then hands control to
 * NotePresenter, whose onCreate calls back initView and initListener. After that, getData loads
 * the notes off the main thread and returns them through showData. Tapping a row or the add button
 * opens AddNoteActivity, and when that screen returns result code 1 the list reloads and the code
 * is remembered. Closing the screen goes through displayInterstitial, which may first show a
 * preloaded interstitial ad and then returns the remembered code to the caller.
 */
package com.chad.mexicocalendario.feature.note

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.mexicocalendario.App
import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.base.BaseActivity
import com.chad.mexicocalendario.feature.add_note.AddNoteActivity
import com.chad.mexicocalendario.feature.main.MainActivity
import com.chad.mexicocalendario.helper.Utils
import com.chad.mexicocalendario.models.CalendarDate
import com.chad.mexicocalendario.models.EventAlarm
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class NoteActivity : BaseActivity(), NoteView, NoteAdapter.ItemClickListener {

    private val presenter: NotePresenter by lazy { NotePresenter(this) }
    private var adapter: NoteAdapter? = null
    private var rvList: RecyclerView? = null
    private var day = 0
    private var month = 0
    private var year = 0
    private var isfree: Boolean = false
    /**
     * Result handed back when the screen closes; it stays 0 unless onActivityResult receives
     * result 1, after which the caller gets 1 instead.
     */
    private var resultCode = 0
    /**
     * Set only by the load callback in initView, and null until loading succeeds or after it
     * fails.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private lateinit var calendarDate: CalendarDate
    private lateinit var tvDate: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.note)
        setDisplayHome(true)

        // Missing extras leave day, month and year at 0 and isfree at false.
        day = intent.getIntExtra("day", 0)
        month = intent.getIntExtra("month", 0)
        year = intent.getIntExtra("year", 0)
        isfree = intent.getBooleanExtra("isfree", false)
        calendarDate = CalendarDate(day, month, year, isfree)

        title = "" + getString(R.string.notes)

        // The adapter must exist before presenter.onCreate, because that call runs initView, which
        // attaches the adapter to the RecyclerView and reads calendarDate.
        adapter = NoteAdapter(this)
        adapter!!.setClickListener(this)

        presenter.onCreate(this)
        // Loading is asynchronous, so the rows appear later, when the presenter calls showData.
        presenter.getData(day, month, year)
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE

        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // The banner and the interstitial share one request; the interstitial is only cached here
        // and is shown later by displayInterstitial.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })

        tvDate = findViewById<TextView>(R.id.tvDate)
        // This preference read works because presenter.onCreate creates its PreferenceHelper
        // before it calls initView.
        if (presenter.getIsMuslim()) {
            // Adds a second line from Utils.masehiToHijriyahLong2, given the same year, month, day
            // and weekday as the first line.
            tvDate.text = (Utils.dayOfWeekToString(calendarDate.dayOfWeek) + ", " + calendarDate.day + " " + calendarDate.monthToStringName()
                    + " " + calendarDate.year
                    + "\n"
                    + Utils.masehiToHijriyahLong2(
                calendarDate.year, calendarDate.month, calendarDate.day,
                calendarDate.dayOfWeek
            )
                    )
        } else {
            tvDate.text = (Utils.dayOfWeekToString(calendarDate.dayOfWeek) + ", " + calendarDate.day + " "
                    + calendarDate.monthToStringName() + " " + calendarDate.year)
        }

        rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList?.layoutManager = LinearLayoutManager(this)
        rvList?.setAdapter(adapter)
        rvList?.setHasFixedSize(false)
        rvList?.setNestedScrollingEnabled(false)
    }

    override fun initListener() {
    }

    fun onClick(v: View) {
        if (v.id == R.id.ibAdd) {
            // A new note is opened with id 0L, and the current row count is passed along too.
            AddNoteActivity.Start.execute(
                this, this, 0L, day, month, year, isfree, adapter!!.getItemCount()
            )
        }
    }

    override fun showData(data: List<EventAlarm>) {
        // The whole list is replaced and fully rebound, which also refreshes the position-based
        // numbers in every row.
        adapter!!.clear()
        adapter!!.addAll(data)
        adapter?.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // Back is routed through the ad path so that closing still sets resultCode as the activity
        // result before finishing.
        displayInterstitial()
    }

    fun displayInterstitial() {
        // The ad is shown only when one has loaded and App.adsLoad is true; otherwise the screen
        // closes at once.
        if (mInterstitialAd != null && App.adsLoad) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Clearing the flag makes later calls close directly for as long as it stays
                    // false.
                    App.adsLoad = false
                    setResult(resultCode, Intent())
                    finish()
                }

                // If the ad fails to show, the screen closes as it does without an ad.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    setResult(resultCode, Intent())
                    finish()
                }

                override fun onAdShowedFullScreenContent() {

                }

                override fun onAdImpression() {

                }

                override fun onAdClicked() {

                }
            }
            mInterstitialAd!!.show(this)
        } else {
            setResult(resultCode, Intent())
            finish()
        }
    }

    override fun onItemClick(view: View?, position: Int) {
        // The tapped note's id is passed in place of the 0L used for a new note, so the note must
        // have an id or the !! below fails.
        val id = adapter?.getItem(position)?.id
        AddNoteActivity.Start.execute(
            this, this, id!!, day, month, year, isfree, adapter!!.getItemCount()
        )
    }

    /**
     * Starts this screen from MainActivity with request code 1, so the result set in
     * displayInterstitial is delivered to that activity.
     */
    object Start {
        fun execute(
            mainActivity: MainActivity, context: Context, day: Int, month: Int, year: Int, isFree: Boolean
        ) {
            val intent = Intent(context, NoteActivity::class.java)
            intent.putExtra("day", day)
            intent.putExtra("month", month)
            intent.putExtra("year", year)
            intent.putExtra("isfree", isFree)
            ActivityCompat.startActivityForResult(mainActivity, intent, 1, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result 1 for request code 1 triggers a reload; for example, a child that returns 1
        // reloads the list and makes the later close return 1, while any other result changes
        // nothing.
        if (requestCode == 1) {
            if (resultCode == 1) {
                presenter.getData(day, month, year)
                this.resultCode = resultCode
            }
        }
    }
}
