/*
 * Serves as the success callback for an app open ad load. It swaps the new ad into the manager's
 * cache with its load time, logs, then calls the wrapped callback.
 */
package droom.daro.mediation.sdk.appopen

import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAppOpenAd
import droom.daro.mediation.sdk.logging.DaroLogger

internal class AdLoadSuccessHandler(
    private val manager: AppOpenAdManager,
    private val callback: (DaroAppOpenAd, DaroAdInfo) -> Unit) : (DaroAppOpenAd, DaroAdInfo) -> Unit {
    override fun invoke(ad: DaroAppOpenAd, adInfo: DaroAdInfo) {
        // The previous ad is destroyed before currentAd is overwritten, because after that no
        // reference to it remains here.
        manager.currentAd?.ad?.destroy()

        manager.currentAd = AppOpenAdHolder(ad, System.currentTimeMillis())
        DaroLogger.log("AppOpenAdManager", "App open ad loaded and cached")
        callback(ad, adInfo)
    }
}
