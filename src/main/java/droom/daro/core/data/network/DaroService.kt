package droom.daro.core.data.network

import droom.daro.core.data.network.model.EventPayloadDto
import droom.daro.core.data.network.model.InitResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The config server's API. The app key and SDK version travel as headers (DaroHttpClientFactory).
 */
interface DaroService {
    /**
     * Relative path, resolved against serverUrl. That is why the URL must end in "/".
     */
    @GET("sdk/init")
    suspend fun init(): InitResponseDto

    @POST("sdk/events")
    suspend fun sendEvent(@Body payload: EventPayloadDto)
}
