// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which the registries here don't
// serve: only the members the app calls. There is no ad server, so nothing ever fills.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/** A banner slot: a plain grey placeholder that never loads an ad. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    init {
        setBackgroundColor(Color.LTGRAY)
    }

    /**
     * Loads nothing here; the real AdView requests and shows an ad.
     */
    fun loadAd(request: AdRequest) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

object MobileAds {
    /** How many times the SDK was initialised in this process. */
    var initializations = 0
        private set

    @JvmStatic
    fun initialize(context: Context) {
        initializations++
    }
}

open class AdError

class LoadAdError : AdError()

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}
