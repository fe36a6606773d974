/*
 * Exposes the generated EventPayloadDto serializer as a no-argument function object.
 */
package droom.daro.mediation.sdk.serialization

import droom.daro.core.data.network.model.EventPayloadDto
import kotlinx.serialization.KSerializer

object EventPayloadSerializerProvider : () -> KSerializer<EventPayloadDto> {
    override fun invoke(): KSerializer<EventPayloadDto> {
        return EventPayloadDto.serializer()
    }
}
