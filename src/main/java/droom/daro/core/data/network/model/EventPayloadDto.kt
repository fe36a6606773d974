package droom.daro.core.data.network.model

import kotlinx.serialization.Serializable

/**
 * One impression or click, as the event log sends it to the config server.
 */
@Serializable
data class EventPayloadDto(
    val event: String,
    val adUnitId: String,
    val mediation: String,
    val mediationAdUnitId: String,
    val sessionId: String,
    val userId: String?,
    val androidId: String,
    val advertisingId: String,
    val countryCode: String,
    val timestamp: Long,
)
