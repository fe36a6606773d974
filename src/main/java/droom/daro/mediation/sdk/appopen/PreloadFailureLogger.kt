/*
 * A function object usable as a DaroAdLoadError callback. It logs the error's message as an app
 * open preload failure and does nothing else.
 */
package droom.daro.mediation.sdk.appopen

import droom.daro.core.model.DaroAdLoadError
import droom.daro.mediation.sdk.logging.DaroLogger

internal object PreloadFailureLogger : (DaroAdLoadError) -> Unit {

    override fun invoke(error: DaroAdLoadError) {
        logLoadFailure(error)
    }

    private fun logLoadFailure(error: DaroAdLoadError) {
        DaroLogger.log("AppOpenAdManager", "app open ad preload failed: ${error.message}")
    }
}
