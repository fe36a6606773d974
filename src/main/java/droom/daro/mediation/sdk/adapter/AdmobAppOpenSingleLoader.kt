/*
 * Loads AdMob app open ads for one Daro ad unit and wraps them for the app. load builds the
 * DaroAdInfo first, then requests the ad and reports back to the DaroDefaultAdLoader. Success
 * hands over an AdmobAppOpenAd, and failure hands over an error built with the elapsed time. The
 * wrapper installs its AdMob callbacks only in show, sending impressions and clicks to the
 * event-log listener first and then to the app's. A failed show asks the loader for a refresh.
 */
package droom.daro.mediation.sdk.adapter

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import droom.daro.core.adunit.DaroAppOpenAdUnit
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAppOpenAdListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAppOpenAd
import droom.daro.loader.DaroDefaultAdLoader

internal class AdmobAppOpenSingleLoader(
    context: Context,
    adUnit: DaroAppOpenAdUnit,
    mediationAdUnitId: String
) : SingleLoader(context, adUnit, mediationAdUnitId) {
    override fun load(adLoader: DaroDefaultAdLoader<*, *, *>, listener: DaroAdListener) {
        // elapsedRealtime is monotonic, so the latency handed to loadError is unaffected by
        // wall-clock changes.
        val start = SystemClock.elapsedRealtime()
        // The same adInfo goes with the load result and every later callback, so events and
        // listeners see the same ids.
        val adInfo = DaroAdInfo(adUnit.key, AdmobMediationAdapter.mediationType.serverName, mediationAdUnitId)
        AppOpenAd.load(context, mediationAdUnitId, AdmobMediationAdapter.adRequest(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                // The adLoader is kept in the ad so a failed show can reach onImpressionFailed.
                adLoader.onAdLoaded(AdmobAppOpenAd(ad, adInfo, listener, adLoader), adInfo)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                adLoader.onAdLoadFail(AdmobMediationAdapter.loadError(error, start))
            }
        })
    }
}

/**
 * An app open ad of the ad SDK; impressions and clicks go to the event log and to the listener.
 */
internal class AdmobAppOpenAd(
    private val ad: AppOpenAd,
    private val adInfo: DaroAdInfo,
    private val eventListener: DaroAdListener,
    private val adLoader: DaroDefaultAdLoader<*, *, *>,
) : DaroAppOpenAd() {
    /**
     * Null until setListener; callbacks before then reach only the event log.
     */
    private var listener: DaroAppOpenAdListener? = null

    override fun setListener(listener: DaroAppOpenAdListener) {
        this.listener = listener
    }

    override fun getAdInfo(): DaroAdInfo = adInfo

    override fun show(activity: Activity) {
        // Set on every show, before ad.show, so the show's own callbacks are not missed; a later
        // show replaces it.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                listener?.onShown(adInfo)
            }

            override fun onAdImpression() {
                eventListener.onAdImpression(adInfo)
                listener?.onAdImpression(adInfo)
            }

            override fun onAdClicked() {
                eventListener.onAdClicked(adInfo)
                listener?.onAdClicked(adInfo)
            }

            override fun onAdDismissedFullScreenContent() {
                listener?.onDismiss(adInfo)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                listener?.onFailedToShow(adInfo, DaroAdDisplayFailError(error.message))
                // Refreshes only when the loader's shouldRefreshWhenImpressionFailed is true.
                adLoader.onImpressionFailed()
            }
        }
        ad.show(activity)
    }

    override fun setPaidEventListenerInternal(listener: (value: Int, currencyCode: String, precisionType: Int) -> Unit) {
        // Hands the wrapped, fee-adjusting listener the AdMob value in micros, its currency code
        // and its precision type.
        ad.onPaidEventListener = OnPaidEventListener { listener(it.valueMicros.toInt(), it.currencyCode, it.precisionType) }
    }

    /**
     * Clearing both AdMob callbacks and the app listener stops any further events reaching the app
     * or the event log.
     */
    override fun destroy() {
        ad.fullScreenContentCallback = null
        ad.onPaidEventListener = null
        listener = null
    }
}
