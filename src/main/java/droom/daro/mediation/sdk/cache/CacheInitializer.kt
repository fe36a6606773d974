/*
 * Rebuilds the mediation cache from local storage, but only when the database holds ad unit rows.
 * The rows become a lookup map, the stored fee rate and weights set the routing policy, then the
 * cache is marked initialized.
 */
package droom.daro.mediation.sdk.cache

import droom.daro.core.routing.RoutingPolicy
import droom.daro.mediation.sdk.logging.DaroLogger

internal class CacheInitializer(private val cacheManager: MediationCache) {

    suspend fun initialize() {
        val entities = cacheManager.getDatabase().adUnitInfoEntityDao().getAll()

        if (entities.isNotEmpty()) {
            cacheManager.adUnits = buildMap {
                entities.forEach {
                    val cached = CachedAdUnitInfo(
                        mediationAdUnitId = it.mediationAdUnitId,
                        refreshInterval = it.refreshInterval,
                        sdkKey = it.sdkKey
                    )

                    // Each entry is found by its daro ad unit id, and also by its sdk key when
                    // that is non-blank. Both keys share one CachedAdUnitInfo instance.
                    put(it.daroAdUnitId, cached)

                    it.sdkKey?.takeIf(String::isNotBlank)?.let { key ->
                        put(key, cached)
                    }
                }
            }

            cacheManager.feeRate = cacheManager.getStore().getFeeRate()
            cacheManager.mediationWeights = cacheManager.getStore().getMediationWeights()
            cacheManager.routingPolicy = RoutingPolicy.fromWeights(cacheManager.mediationWeights?.toWeights())

            cacheManager.onInitialized()

            DaroLogger.log("Initialized from cache with ${cacheManager.adUnits.size} ad units.")
        }
    }
}
