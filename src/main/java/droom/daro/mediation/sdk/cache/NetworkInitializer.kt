/*
 * Applies a network init response to the mediation cache. Ad units replace the database rows and
 * the in-memory map. The fee rate and weights are set in memory and persisted, the routing policy
 * is rebuilt, then onInitialized is called.
 */
package droom.daro.mediation.sdk.cache

import droom.daro.core.data.database.AdUnitInfoEntity
import droom.daro.core.data.network.model.InitResponseDto
import droom.daro.core.routing.RoutingPolicy
import droom.daro.mediation.sdk.logging.DaroLogger

internal class NetworkInitializer(
    private val dto: InitResponseDto,
    private val cacheManager: MediationCache
) {

    suspend fun initialize() {
        // A null ad unit list leaves both the database and the in-memory map as they were.
        dto.adUnits?.let { adUnits ->
            val entities = adUnits.map {
                AdUnitInfoEntity(
                    daroAdUnitId = it.daroAdUnitId,
                    sdkKey = it.sdkKey,
                    mediationAdUnitId = it.mediationAdUnitId,
                    refreshInterval = it.refreshInterval
                )
            }

            // clearAllTables empties every table, not only ad units. After the insert, the stored
            // ad units are exactly those in the response.
            cacheManager.getDatabase().clearAllTables()
            cacheManager.getDatabase().adUnitInfoEntityDao().insertAll(*entities.toTypedArray())

            cacheManager.adUnits = buildMap {
                adUnits.forEach {
                    val cached = CachedAdUnitInfo(
                        mediationAdUnitId = it.mediationAdUnitId,
                        refreshInterval = it.refreshInterval,
                        sdkKey = it.sdkKey
                    )

                    // When an id or sdk key repeats, the later entry overwrites the earlier one,
                    // since put keeps the last value.
                    put(it.daroAdUnitId, cached)

                    it.sdkKey?.takeIf(String::isNotBlank)?.let { key ->
                        put(key, cached)
                    }
                }
            }
        }

        // The in-memory fee rate is set before it is persisted. If the store write fails,
        // runCatching swallows the error and memory still holds the new rate.
        cacheManager.feeRate = dto.feeRate

        runCatching {
            cacheManager.getStore().setFeeRate(dto.feeRate)
        }

        val mediationWeights = dto.sdkConfig?.mediationWeights
        cacheManager.mediationWeights = mediationWeights
        // When sdkConfig is missing, the weights are null and null is still assigned, replacing
        // any earlier in-memory weights.
        cacheManager.routingPolicy = RoutingPolicy.fromWeights(mediationWeights?.toWeights())

        runCatching {
            cacheManager.getStore().setMediationWeights(mediationWeights)
        }

        cacheManager.onInitialized()

        DaroLogger.log("Initialized from network with ${cacheManager.adUnits.size} ad units.")
    }
}
