package droom.daro.mediation.sdk.cache

import android.content.Context
import droom.daro.core.data.database.DaroDatabase
import droom.daro.core.data.network.model.MediationWeightsDto
import droom.daro.core.routing.RoutingPolicy
import droom.daro.mediation.sdk.storage.SdkPreferences

/**
 * The configuration in force, restored from the database and store or taken from the server.
 * [onReady] runs each time a complete configuration has been applied.
 */
internal class MediationCache(context: Context, private val onReady: () -> Unit) {
    /**
     * Each field is replaced as a whole; volatile makes the new value visible to readers on other
     * threads.
     */
    @Volatile
    var adUnits: Map<String, CachedAdUnitInfo> = emptyMap()

    @Volatile
    var feeRate: Float? = null

    @Volatile
    var mediationWeights: MediationWeightsDto? = null

    @Volatile
    var routingPolicy: RoutingPolicy? = null

    /**
     * Built on the application context, so the database holds no activity.
     */
    private val database = DaroDatabase(context.applicationContext)
    private val store = SdkPreferences(context)

    fun getDatabase(): DaroDatabase = database

    fun getStore(): SdkPreferences = store

    /**
     * Runs onReady on every call; nothing stops a repeat.
     */
    fun onInitialized() = onReady()
}
