/*
 * Shapes of the server's init response, decoded with kotlinx.serialization. feeRate has no
 * default, so a response without it fails to decode; the other optional fields default to null or
 * an empty map.
 */
package droom.daro.core.data.network.model

import kotlinx.serialization.Serializable

@Serializable
data class InitResponseDto(
    val adUnits: List<AdUnitDto>? = null,
    val feeRate: Float,
    val sdkConfig: SdkConfigDto? = null,
)

@Serializable
data class AdUnitDto(
    val daroAdUnitId: String,
    val sdkKey: String? = null,
    val mediationAdUnitId: String,
    val refreshInterval: Int? = null,
)

@Serializable
data class SdkConfigDto(val mediationWeights: MediationWeightsDto? = null)

/**
 * The server's routing weights, keyed by DaroMediationType.serverName.
 */
@Serializable
data class MediationWeightsDto(val weights: Map<String, Double> = emptyMap()) {
    fun toWeights(): Map<String, Number> = weights
}
