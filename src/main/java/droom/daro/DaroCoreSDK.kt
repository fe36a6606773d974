/*
 * Holds the SDK's process-wide state and its start-up. initAsync registers the AdMob adapter,
 * builds a MediationCache whose callback sets initialized to true, builds the Retrofit service
 * from the server URL, asks the server for config and then initializes the ad SDKs. Loads wait on
 * initialized through runAfterInitialized. AdUnitRepository then turns a cached ad unit into an
 * AdUnitInfo with a routing policy, Router picks a mediation and MarginConfig gives the fee.
 * Consent, user id and debugger calls fan out only to adapters already registered, so they reach
 * nothing before initAsync has run.
 */
package droom.daro

import android.app.Application
import android.content.Context
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.data.network.DaroService
import droom.daro.core.model.DaroMediationType
import droom.daro.core.routing.RoutingPolicy
import droom.daro.mediation.sdk.adapter.AdmobMediationAdapter
import droom.daro.mediation.sdk.adapter.MediationAdapter
import droom.daro.mediation.sdk.adinfo.AdUnitInfo
import droom.daro.mediation.sdk.cache.CacheInitializer
import droom.daro.mediation.sdk.cache.MediationCache
import droom.daro.mediation.sdk.cache.NetworkInitializer
import droom.daro.mediation.sdk.counters.CounterHolder
import droom.daro.mediation.sdk.counters.DaroCounters
import droom.daro.mediation.sdk.logging.DaroLogger
import droom.daro.mediation.sdk.network.DaroHttpClientFactory
import droom.daro.mediation.sdk.network.DaroNetworkClient
import droom.daro.mediation.sdk.network2.NetworkCollector
import droom.daro.mediation.sdk.routing.RandomSource
import droom.daro.mediation.sdk.routing.RoutingPolicyFactory
import droom.daro.mediation.sdk.util.AppKeyReader
import droom.daro.mediation.sdk.util.JsonHolder
import droom.daro.sdk.BuildConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's core: start-up, the registered mediation adapters, the ad units in force, routing,
 * the fee and the calls the Daro facade hands on.
 */
object DaroCoreSDK {
    /** What the public facade offers; Daro implements it. */
    interface Bridge {
        fun init(application: Application, sdkConfig: SDKConfig)
        suspend fun initAsync(application: Application, sdkConfig: SDKConfig)
        fun setAppMuted(isMute: Boolean)
        fun grantGdpr(context: Context, consentString: String)
        fun rejectGdpr(context: Context, consentString: String)
        fun grantCCPA(context: Context, consentString: String)
        fun rejectCCPA(context: Context, consentString: String)
        fun grantCOPPA(context: Context)
        fun rejectCOPPA(context: Context)
        fun setUserId(context: Context, userId: String)
        fun openDebugger(context: Context)
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later ones; IO suits the
     * disk and network work of init.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Starts false and is set true only by the MediationCache callback; nothing here sets it back
     * to false.
     */
    internal val initialized = MutableStateFlow(false)

    /**
     * Null until initAsync builds it; until then fetchAdUnit answers null and marginRate answers
     * the default fee.
     */
    @Volatile
    internal var cache: MediationCache? = null

    /**
     * Keyed by each adapter's mediationType, so a repeated init replaces the entry instead of
     * adding one.
     */
    internal val registeredMediations: MutableMap<DaroMediationType, MediationAdapter> = ConcurrentHashMap()
    /**
     * Filled by fetchAdUnit; DaroAdLoader reads refreshInterval from here after each load.
     */
    internal val adUnitInfos: MutableMap<String, AdUnitInfo> = ConcurrentHashMap()

    @Volatile
    internal var lastRouted: DaroMediationType? = null

    /**
     * Written by setUserId and read when event payloads are built, so events sent before it is set
     * carry null.
     */
    @Volatile
    internal var userId: String? = null

    /**
     * getValue throws NoSuchElementException for a mediation with no registered adapter.
     */
    internal fun adapterFor(mediation: DaroMediationType): MediationAdapter =
        registeredMediations.getValue(mediation)

    /**
     * Returns at once without waiting; callers that need the config wait through
     * runAfterInitialized.
     */
    fun init(application: Application, sdkConfig: SDKConfig) {
        scope.launch { initAsync(application, sdkConfig) }
    }

    /**
     * Restores the cached config, then asks the server; a failed call keeps the cached config.
     * The adapter is registered first, so loads waiting for the config find it.
     */
    suspend fun initAsync(application: Application, sdkConfig: SDKConfig): Unit = withContext(Dispatchers.IO) {
        CounterHolder.counters = DaroCounters
        val appKey = AppKeyReader.getAppKey(application)
        val adapter = AdmobMediationAdapter
        registeredMediations[adapter.mediationType] = adapter

        // The callback is what releases waiting loads; assigning the field inside also makes the
        // cache visible before initialize() runs.
        val cache = MediationCache(application) { initialized.value = true }.also { cache = it }
        CacheInitializer(cache).initialize()

        // The app key and SDK version handed in here travel as headers, as DaroService's doc
        // notes.
        val client = DaroHttpClientFactory(application, appKey, BuildConfig.SDK_VERSION).createHttpClient()
        // Retrofit's baseUrl throws IllegalArgumentException for a URL whose path does not end in
        // "/", and this is outside runCatching, so initAsync then fails.
        DaroNetworkClient.service = Retrofit.Builder()
            .baseUrl(sdkConfig.serverUrl)
            .client(client)
            .addConverterFactory(JsonHolder.json.asConverterFactory(MediaType.get("application/json")))
            .build()
            .create(DaroService::class.java)
        // runCatching covers both the request and applying its response, so an error in either is
        // logged and start-up goes on to initialize the ad SDK.
        runCatching { NetworkInitializer(DaroNetworkClient.getService().init(), cache).initialize() }
            .onFailure { DaroLogger.log("Config request failed, cached config kept: $it") }

        adapter.initializeSdk(application, sdkConfig)
        // Each collected network is initialized and its result logged.
        NetworkCollector.collectNetworks(registeredMediations.values).forEach {
            DaroLogger.log("${it.name} initialized: ${it.initialize(application, sdkConfig)}")
        }
    }

    /** Runs [block] once a cached or server config has been applied. */
    suspend fun runAfterInitialized(block: suspend () -> Unit) {
        // Returns at once if already true; if no config is ever applied, block never runs.
        initialized.first { it }
        block()
    }

    /**
     * Same wait as runAfterInitialized, under another name.
     */
    internal suspend fun runValidated(block: suspend () -> Unit) = runAfterInitialized(block)

    /**
     * Same wait as runAfterInitialized, under another name.
     */
    internal suspend fun execute(block: suspend () -> Unit) = runAfterInitialized(block)

    internal val adUnitRepository = AdUnitRepository
    internal val router = Router
    internal val marginConfig = MarginConfig

    internal object AdUnitRepository {
        /** The ad unit's info built from the cache and kept in adUnitInfos; null for an unknown key. */
        fun fetchAdUnit(key: String): AdUnitInfo? {
            // Null before initAsync has created the cache.
            val cache = cache ?: return null
            val cached = cache.adUnits[key] ?: return null
            // Only AdMob is mapped, so the policy is built over that single mediation.
            val mediationAdUnitIds = mapOf(DaroMediationType.ADMOB to cached.mediationAdUnitId)
            // The fallback gives the cache's server policy or, when there is none, the flag
            // mediation alone with weight 1.0.
            val routingPolicy = RoutingPolicyFactory.createRoutingPolicy(
                mediations = mediationAdUnitIds.keys,
                flagMediation = DaroMediationType.ADMOB,
            ) { flag -> cache.routingPolicy ?: RoutingPolicy(mapOf(flag to 1.0)) }
            // Each call replaces the stored entry for the key.
            return AdUnitInfo(mediationAdUnitIds, routingPolicy, cached.refreshInterval)
                .also { adUnitInfos[key] = it }
        }
    }

    internal object Router {
        private val randomSource = RandomSource()

        /** A weighted random draw; an empty policy answers the first mediation type. */
        fun route(policy: RoutingPolicy): DaroMediationType {
            // Draws in [0, total weight) and subtracts weights in map order until negative; with
            // weights A=3.0 and B=1.0 a draw of 3.5 leaves 0.5 after A and -0.5 after B, so B is
            // chosen.
            var draw = randomSource.random.nextDouble() * policy.weights.values.sum()
            for ((mediation, weight) in policy.weights) {
                draw -= weight
                if (draw < 0) return mediation
            }
            // Also reached when every weight is zero: the draw is 0, 0 - 0 is not below 0, so the
            // last key is returned.
            return policy.weights.keys.lastOrNull() ?: DaroMediationType.entries.first()
        }
    }

    internal object MarginConfig {
        /**
         * Used while the cache is null or gives no fee rate.
         */
        const val DEFAULT_FEE_RATE = 0.20f

        fun marginRate(): Float = cache?.feeRate ?: DEFAULT_FEE_RATE
    }

    /**
     * Consent reaches networks collected from the registered adapters only.
     */
    internal fun setGdpr(context: Context, status: GdprStatus, consentString: String) {
        NetworkCollector.collectNetworks(registeredMediations.values)
            .forEach { it.updateGdpr(context, status, consentString) }
    }

    internal fun setCcpa(context: Context, status: CcpaStatus, consentString: String) {
        NetworkCollector.collectNetworks(registeredMediations.values)
            .forEach { it.updateCcpa(context, status, consentString) }
    }

    internal fun setUserId(context: Context, userId: String) {
        // Stored before the adapters are told, so later event payloads carry it even if an adapter
        // throws.
        this.userId = userId
        registeredMediations.values.forEach { it.setUserId(context, userId) }
    }

    internal fun openDebugger(context: Context) {
        registeredMediations.values.forEach { it.openDebugger(context) }
    }

    internal fun openMediationDebugger(context: Context, mediation: DaroMediationType) {
        // Unlike adapterFor, an unregistered mediation is logged instead of throwing.
        registeredMediations[mediation]?.openDebugger(context)
            ?: DaroLogger.log("No adapter registered for $mediation")
    }
}
