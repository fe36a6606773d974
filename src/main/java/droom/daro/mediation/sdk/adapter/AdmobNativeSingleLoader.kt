/*
 * Loads one native ad through the Google AdLoader, binds its assets into an inflated NativeAdView
 * and hands the result, wrapped as AdmobViewAd, to the DaroDefaultAdLoader. A load failure goes to
 * the same loader as a converted error. Impressions and clicks arrive later on the AdListener.
 * They are forwarded to whatever listener the view ad holds at that moment, so a listener swapped
 * in after the load still receives them.
 */
package droom.daro.mediation.sdk.adapter

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroViewAd
import droom.daro.loader.DaroDefaultAdLoader
import droom.daro.sdk.R

internal class AdmobNativeSingleLoader(
    context: Context,
    adUnit: DaroNativeAdUnit,
    mediationAdUnitId: String
) : SingleLoader(context, adUnit, mediationAdUnitId) {
    override fun load(adLoader: DaroDefaultAdLoader<*, *, *>, listener: DaroAdListener) {
        // Taken before the request is built, so the latency in a load error covers the whole
        // request.
        val start = SystemClock.elapsedRealtime()
        val adInfo = DaroAdInfo(adUnit.key, AdmobMediationAdapter.mediationType.serverName, mediationAdUnitId)
        // Null until forNativeAd runs; an impression or click reported before that is dropped by
        // the safe calls below.
        var viewAd: AdmobViewAd? = null
        AdLoader.Builder(context, mediationAdUnitId)
            .forNativeAd { nativeAd ->
                AdmobViewAd(bind(nativeAd), nativeAd, listener).also {
                    // Set before onAdLoaded so that events raised after the hand-off find the view
                    // ad.
                    viewAd = it
                    adLoader.onAdLoaded(it, adInfo)
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    adLoader.onAdLoadFail(AdmobMediationAdapter.loadError(error, start))
                }

                override fun onAdImpression() {
                    // The listener is read when the event fires, not when the ad loaded.
                    viewAd?.listener?.onAdImpression(adInfo)
                }

                override fun onAdClicked() {
                    viewAd?.listener?.onAdClicked(adInfo)
                }
            })
            .build()
            .loadAd(AdmobMediationAdapter.adRequest())
    }

    /** The view ad's layout with the native ad's assets bound in. */
    private fun bind(nativeAd: NativeAd): View {
        // Inflated without a parent; the cast requires the layout root to be a NativeAdView and
        // otherwise throws ClassCastException.
        val adView = LayoutInflater.from(context).inflate(R.layout.daro_view_ad, null) as NativeAdView
        // If the layout lacks this id, the asset view is set to null and no text is bound.
        adView.headlineView = adView.findViewById<TextView>(R.id.daro_ad_headline)?.apply { text = nativeAd.headline }
        adView.bodyView = adView.findViewById<TextView>(R.id.daro_ad_body)?.apply { text = nativeAd.body }
        adView.callToActionView = adView.findViewById<TextView>(R.id.daro_ad_call_to_action)?.apply { text = nativeAd.callToAction }
        // Called after the asset views are assigned, so the SDK sees them when the ad is
        // registered.
        adView.setNativeAd(nativeAd)
        return adView
    }
}

/**
 * A native ad shown in its bound view. Its listener starts as the event log's; a wrapper that
 * logs events itself sets its own.
 */
internal class AdmobViewAd(
    override val view: View,
    private val nativeAd: NativeAd,
    eventListener: DaroAdListener,
) : DaroViewAd() {
    var listener: DaroAdListener? = eventListener
        private set

    override fun setListener(listener: DaroAdListener) {
        this.listener = listener
    }

    override fun setPaidEventListenerInternal(listener: (value: Int, currencyCode: String, precisionType: Int) -> Unit) {
        nativeAd.setOnPaidEventListener(OnPaidEventListener { listener(it.valueMicros.toInt(), it.currencyCode, it.precisionType) })
    }

    override fun destroy() {
        nativeAd.destroy()
    }
}
