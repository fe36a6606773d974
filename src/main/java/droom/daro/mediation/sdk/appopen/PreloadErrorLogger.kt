/*
 * A function object that logs a DaroError's errorMessage as an app open preload failure.
 */
package droom.daro.mediation.sdk.appopen

import droom.daro.core.model.DaroError
import droom.daro.mediation.sdk.logging.DaroLogger

internal object PreloadErrorLogger : (DaroError) -> Unit {

    override fun invoke(error: DaroError) { logError(error) }

    private fun logError(error: DaroError) {
        DaroLogger.log("AppOpenAdManager", "app open ad preload failed: ${error.errorMessage}")
    }
}
