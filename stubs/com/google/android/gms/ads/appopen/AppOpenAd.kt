// Stand-in for Google Mobile Ads' app open ad (not served on Maven Central). Showing opens a plain
// dialog over the activity in place of the SDK's full-screen ad; tapping it is a click.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.StandInAdServer

class AppOpenAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    private var shown = false

    /** An app open ad shows once; a finishing activity can't show it. */
    fun show(activity: Activity) {
        val callback = fullScreenContentCallback
        when {
            shown -> callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown", StandInAdServer.DOMAIN))
            activity.isFinishing || activity.isDestroyed ->
                callback?.onAdFailedToShowFullScreenContent(AdError(2, "The activity is finishing", StandInAdServer.DOMAIN))
            else -> {
                shown = true
                val dialog = Dialog(activity)
                dialog.setContentView(TextView(activity).apply {
                    text = "App open ad"
                    textSize = 24f
                    setBackgroundColor(Color.WHITE)
                    setTextColor(Color.BLACK)
                    setOnClickListener { fullScreenContentCallback?.onAdClicked() }
                })
                dialog.setOnShowListener {
                    fullScreenContentCallback?.onAdShowedFullScreenContent()
                    fullScreenContentCallback?.onAdImpression()
                    onPaidEventListener?.onPaidEvent(StandInAdServer.impressionValue())
                }
                dialog.setOnDismissListener { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
                dialog.show()
            }
        }
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            StandInAdServer.serve(adUnitId, { callback.onAdLoaded(AppOpenAd()) }, callback::onAdFailedToLoad)
        }
    }
}
