/*
 * Ad unit settings held in memory in the cache's adUnits map.
 */
package droom.daro.mediation.sdk.cache

data class CachedAdUnitInfo(
    val mediationAdUnitId: String,
    val refreshInterval: Int?,
    val sdkKey: String?
)
