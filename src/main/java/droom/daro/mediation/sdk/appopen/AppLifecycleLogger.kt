/*
 * Writes each reported app lifecycle state name to the SDK log, with nothing else.
 */
package droom.daro.mediation.sdk.appopen

import droom.daro.mediation.sdk.lifecycle.AppLifecycleState
import droom.daro.mediation.sdk.logging.DaroLogger

internal class AppLifecycleLogger {

    suspend fun log(state: AppLifecycleState) {
        DaroLogger.log("app lifecycle state: ${state.name}")
    }
}
