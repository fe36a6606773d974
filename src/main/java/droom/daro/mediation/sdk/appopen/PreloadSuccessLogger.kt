/*
 * A success callback that only logs that an app open preload succeeded. It ignores the ad and its
 * info.
 */
package droom.daro.mediation.sdk.appopen

import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAppOpenAd
import droom.daro.mediation.sdk.logging.DaroLogger

internal object PreloadSuccessLogger : (DaroAppOpenAd, DaroAdInfo) -> Unit {

    override fun invoke(ad: DaroAppOpenAd, adInfo: DaroAdInfo) {
        DaroLogger.log("AppOpenAdManager", "app open ad preload success")
    }
}
