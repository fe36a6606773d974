package droom.daro.mediation.sdk.appopen

import droom.daro.mediation.sdk.lifecycle.AppLifecycleState
import droom.daro.mediation.sdk.logging.DaroLogger
import kotlinx.coroutines.launch

internal class AppForegroundPreloader(private val manager: AppOpenAdManager) {

    /**
     * Starts a preload when the app comes to the foreground while no load runs and no unexpired
     * ad is held.
     */
    suspend fun onStateChanged(state: AppLifecycleState) {
        val currentAd = manager.currentAd

        if (
            state == AppLifecycleState.FOREGROUND &&
            !manager.isLoading &&
            (currentAd == null || AppOpenAdHolder.isExpired(currentAd))) {

            DaroLogger.log(
                "AppOpenAdManager",
                "App moved to foreground and no valid ad cached, loading ad...")

            DaroLogger.log("AppOpenAdManager", "Auto preloading next ad...")

            // Launched in the manager scope so the preload is not tied to this caller's lifetime.
            manager.scope.launch { AdPreloader(manager).preload() }
        }
    }
}
