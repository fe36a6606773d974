/*
 * Relays the callbacks of one displayed app open ad to the manager's listener and keeps the
 * manager's showing flag and held ad in step with them. The manager sets a new proxy just before
 * each show. On dismissal the proxy drops the held ad only if it is still this one. Because
 * autoPreload is true, it then launches warmUp to fetch a replacement.
 */
package droom.daro.mediation.sdk.appopen

import droom.daro.core.listener.DaroAppOpenAdListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAppOpenAd
import droom.daro.mediation.sdk.logging.DaroLogger
import kotlinx.coroutines.launch

private const val TAG = "AppOpenAdManager"

internal class AppOpenAdListenerProxy(
    private val manager: AppOpenAdManager,
    private val ad: DaroAppOpenAd,
) : DaroAppOpenAdListener {
    override fun onAdImpression(adInfo: DaroAdInfo) {
        manager.listener?.onAdImpression(adInfo)
    }

    override fun onAdClicked(adInfo: DaroAdInfo) {
        manager.listener?.onAdClicked(adInfo)
    }

    override fun onShown(adInfo: DaroAdInfo) {
        DaroLogger.log(TAG, "App open ad shown")
        manager.isShowing = true
        manager.listener?.onShown(adInfo)
    }

    override fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError) {
        DaroLogger.log(TAG, "App open ad failed to show: ${error.message}")
        // Clearing the flag lets a later show call pass its already-showing check.
        manager.resetShowing()
        manager.listener?.onFailedToShow(adInfo, DaroAdDisplayFailError(error.message))
    }

    override fun onDismiss(adInfo: DaroAdInfo) {
        DaroLogger.log(TAG, "App open ad dismissed")
        manager.isShowing = false
        // The identity check keeps a newer ad from being cleared if it replaced this one in
        // currentAd while this one was on screen.
        if (manager.currentAd?.ad === ad) manager.currentAd = null
        manager.listener?.onDismiss(adInfo)

        // Auto preload next ad if enabled
        if (manager.autoPreload) {
            DaroLogger.log(TAG, "Auto preloading next ad...")
            manager.scope.launch { manager.warmUp() }
        }
    }
}
