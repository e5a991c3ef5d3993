package com.chad.mexicocalendario

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.android.providers.calendar.CalendarProvider
import com.chad.mexicocalendario.helper.PreferenceHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * What the tests share: the device's system calendar (the stand-in, registered as a device
 * provides it), AsyncTask work run at once, and looper idling.
 */
object Device {
    fun prepare() {
        // AsyncTask work runs on the calling thread at execute, so results exist before the looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // This runs before every test, since each test gets a fresh application needing the
        // calendar provider registered again.
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
    }

    /** Runs what is due on the main looper; [seconds] lets animations such as page scrolls end. */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Every started screen is kept so close() can take it down after the test.
     */
    private val started = mutableListOf<ActivityController<*>>()

    /** Starts an activity as Android does, up to resumed. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get()

    /** Destroys what the test started, so no screen of it hears the next test's broadcasts. */
    fun close() {
        // The steps follow the lifecycle backwards from resumed: pause, then stop, then destroy.
        started.forEach { it.pause().stop().destroy() }
        started.clear()
    }

    val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * A new helper is made on each read, but it opens the same preferences file the app uses.
     */
    val prefs get() = PreferenceHelper(app)

    val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Hands [activity] a loaded interstitial that then fails to show, as the ads SDK can report. */
    fun failingAd(activity: Activity) = activity.javaClass.getDeclaredField("mInterstitialAd").run {
        // getDeclaredField looks only at the activity's own class. Renaming mInterstitialAd makes
        // this throw NoSuchFieldException.
        isAccessible = true
        set(activity, object : InterstitialAd() {
            // The activity must have set a content callback before show; the failure is reported
            // at once instead of showing.
            override fun show(activity: Activity) = fullScreenContentCallback!!.onAdFailedToShowFullScreenContent(AdError())
        })
    }
}
