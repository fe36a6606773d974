/*
 * Holds a shared service that can be set; getService throws IllegalStateException while it is
 * null.
 */
package droom.daro.mediation.sdk.network

import droom.daro.core.data.network.DaroService

internal object DaroNetworkClient {
    @get:JvmName("getServiceOrNull")
    var service: DaroService? = null

    fun getService(): DaroService {
        return service ?: error("DaroNetworkClient is not initialized")
    }
}
