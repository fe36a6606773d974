package droom.daro.mediation.sdk.appopen

import droom.daro.DaroCoreSDK
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroAppOpenAd
import droom.daro.mediation.sdk.logging.DaroLogger

/**
 * Boundary component for loading an App Open ad through [DaroCoreSDK].
 * This class delegates the actual ad loading to [DaroCoreSDK.execute] and forwards
 * the result to the provided callbacks.
 */
internal class AppOpenLoader(
    private val manager: AppOpenAdManager,
    private val onSuccess: (DaroAppOpenAd) -> Unit,
    private val onFailure: (DaroAdLoadError) -> Unit,
    private val onPreloaded: (DaroAppOpenAd, DaroAdInfo) -> Unit) {

    /**
     * Executes the load operation via the SDK core.
     */
    suspend fun load() {
        DaroLogger.log("AppOpenAdManager", "Loading app open ad...")

        DaroCoreSDK.execute {
            loadAppOpenAd(
                manager = manager,
                onSuccess = onSuccess,
                onFailure = onFailure,
                onPreloaded = onPreloaded)
        }
    }
}
