/*
 * Starts an app open ad load unless an unexpired ad is already cached. Holding the manager's
 * loadMutex keeps concurrent preloads from racing on the check and on loadJob.
 */
package droom.daro.mediation.sdk.appopen

import droom.daro.mediation.sdk.logging.DaroLogger
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class AdPreloader(private val owner: AppOpenAdManager) {

    suspend fun preload(): Unit =
        owner.loadMutex.withLock {
            val currentAd = owner.currentAd
            if (currentAd != null && !AppOpenAdHolder.isExpired(currentAd)) {
                DaroLogger.log("AppOpenAdManager", "Preload skipped: valid ad already cached")
                return
            }

            // The running load is cancelled first, so loadJob refers only to the load just
            // launched. The lock covers only the launch, not the load itself.
            owner.loadJob?.cancel()
            owner.loadJob = owner.scope.launch { runAdLoad(owner) }
        }
}
