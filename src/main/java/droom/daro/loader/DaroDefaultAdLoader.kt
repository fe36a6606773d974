package droom.daro.loader

import android.content.Context
import droom.daro.DaroCoreSDK
import droom.daro.core.adunit.DaroDefaultAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroMediationType
import droom.daro.core.routing.RoutingPolicy
import droom.daro.mediation.sdk.adapter.SingleLoader
import droom.daro.mediation.sdk.loader.initSdkAndLoad
import droom.daro.mediation.sdk.loader.validatedLoad
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Base class for default ad loaders that route each load to one of the registered mediations
 * and load through that mediation's adapter.
 */
abstract class DaroDefaultAdLoader<T: DaroDefaultAdUnit, Ad: DaroAd<*>, LISTENER: DaroAdLoadListener<in Ad>>(
    internal val context: Context,
    internal val adUnit: T,
    sendEventLog: Boolean = true
) : DaroAdLoader<T, Ad, LISTENER>(context, adUnit, sendEventLog) {

    internal val loadingState = MutableStateFlow(false)

    internal var internalSingleAdLoader: SingleLoader? = null

    @Volatile
    override var routedMediation: DaroMediationType? = null

    // Route picked by routeMediation. Consumed by buildInternalSingleLoader so the loader is built for the
    // same mediation instead of drawing a second, independent weighted-random route.
    @Volatile
    private var pendingRoute: Pair<DaroMediationType, String>? = null

    init {
        // The loader is prepared as soon as it is constructed: once the SDK is initialized, the ad
        // unit is fetched and a first internal loader built. Loads start with loadAd.
        coroutineScope.launch {
            initSdkAndLoad(this@DaroDefaultAdLoader)
        }
    }

    override val canLoadAd: Boolean
        get() {
            // Both a built loader and the ad unit's info are required; either missing blocks
            // loading.
            if (internalSingleAdLoader == null) return false

            return DaroCoreSDK.adUnitInfos[adUnit.key] != null
        }

    override fun routeMediation() {
        val route = pickMediationRoute() ?: return
        pendingRoute = route
        routedMediation = route.first
    }

    // The route cached by routeMediation, or a fresh route if none is cached.
    internal fun consumeRoute(): Pair<DaroMediationType, String>? =
        pendingRoute?.also { pendingRoute = null } ?: pickMediationRoute()

    internal fun markRouted(mediation: DaroMediationType) { routedMediation = mediation }

    override val shouldRefreshWhenImpressionFailed: Boolean
        get() {
            // With no routed mediation there is no adapter to ask, so no refresh is requested.
            val mediation = routedMediation ?: return false
            return DaroCoreSDK.adapterFor(mediation).shouldRefreshWhenImpressionFailed
        }

    internal open fun buildInternalSingleLoader(context: Context, adUnit: T): SingleLoader? {
        val route = consumeRoute() ?: return null
        val (mediation, mappedId) = route
        // An adapter that throws while building is treated like a missing loader, and
        // routedMediation is left unchanged.
        val loader = try {
            DaroCoreSDK.adapterFor(mediation).buildInternalSingleLoader(context, adUnit, mappedId)
        } catch (e: Exception) {
            null
        }
        if (loader != null) {
            markRouted(mediation)
        }
        return loader
    }

    final override suspend fun loadAdOnceInternal() {
        DaroCoreSDK.runValidated { validatedLoad(this) }
    }

    // Builds a loader for a new route (falling back to the previous loader) and loads through it.
    internal suspend fun tryLoad() {
        // When no new loader can be built, the previous loader is reused, so a failed route or
        // adapter error does not stop reloading.
        val loader = buildInternalSingleLoader(context, adUnit) ?: internalSingleAdLoader
        if (loader != null) {
            loader.load(this, adEventListenerForEventLog)
            // Stored only after load returns, so canLoadAd stays false until the first loader has
            // been used.
            internalSingleAdLoader = loader
        }
    }

    /**
     * Returns null when the ad unit has no info or none of its mediations is registered. A single
     * registered mediation is used directly without asking the router.
     */
    private fun pickMediationRoute(): Pair<DaroMediationType, String>? {
        val adUnitInfo = DaroCoreSDK.adUnitInfos[adUnit.key]
            ?: return null

        val registeredMediations = DaroCoreSDK.registeredMediations.keys
        val router = DaroCoreSDK.router

        val route = adUnitInfo.mediationAdUnitIds
            .filterKeys { it in registeredMediations }
            .let {
                if (it.isEmpty()) {
                    return@let null
                } else if (it.size == 1) {
                    return@let it.entries.first().run { key to value }
                }

                // Weights are narrowed to the registered mediations so the router can only draw
                // among candidates that have an adapter.
                val routingPolicy = RoutingPolicy(
                    adUnitInfo.routingPolicy.weights.filterKeys { mediation -> mediation in it.keys }
                )

                val routedMediation = router.route(routingPolicy)
                // If the router returns a mediation outside the candidates, the first candidate is
                // used, so any non-empty candidate set always yields a route.
                if (routedMediation in it.keys) {
                    routedMediation
                } else {
                    it.keys.first()
                }.let { mediation -> mediation to it.getValue(mediation) }
            }
            ?: return null

        // Recorded only when a route is actually chosen; a null result leaves the previous value
        // in place.
        DaroCoreSDK.lastRouted = route.first

        return route
    }
}
