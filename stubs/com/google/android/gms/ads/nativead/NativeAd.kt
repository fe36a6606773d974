// Stand-in for Google Mobile Ads' native ad and its view (not served on Maven Central). The view
// records the impression once it is attached to a window, and a click on its call to action.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.StandInAdServer

class NativeAd internal constructor(val adUnitId: String, val request: AdRequest, private val adListener: AdListener) {
    /**
     * These texts are fixed, with only the body naming the unit, while the real SDK's native ad
     * carries the served ad's assets.
     */
    val headline: String = "Test ad"
    val body: String = "An ad of $adUnitId from the ad SDK stand-in"
    val callToAction: String = "Open"
    private var paidEventListener: OnPaidEventListener? = null
    private var impressionRecorded = false
    var isDestroyed = false
        private set

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidEventListener = listener
    }

    fun destroy() {
        isDestroyed = true
    }

    internal fun recordImpression() {
        if (impressionRecorded || isDestroyed) return
        impressionRecorded = true
        adListener.onAdImpression()
        paidEventListener?.onPaidEvent(StandInAdServer.impressionValue())
    }

    internal fun performClick() {
        if (!isDestroyed) adListener.onAdClicked()
    }
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    private var nativeAd: NativeAd? = null

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
        callToActionView?.setOnClickListener { ad.performClick() }
        if (isAttachedToWindow) ad.recordImpression()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        nativeAd?.recordImpression()
    }
}
