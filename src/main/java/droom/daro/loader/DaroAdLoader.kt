package droom.daro.loader

import android.content.Context
import droom.daro.DaroCoreSDK
import droom.daro.core.adunit.DaroDefaultAdUnit
import droom.daro.core.data.network.model.EventPayloadDto
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroMediationType
import droom.daro.mediation.sdk.loader.RefreshLoader
import droom.daro.mediation.sdk.loader.delayedAction
import droom.daro.mediation.sdk.loader.loadOnMainThread
import droom.daro.mediation.sdk.logging.DaroLogger
import droom.daro.mediation.sdk.network.DaroNetworkClient
import droom.daro.mediation.sdk.serialization.EventPayloadSerializerProvider
import droom.daro.mediation.sdk.util.DeviceInfo
import droom.daro.mediation.sdk.util.JsonHolder
import droom.daro.mediation.sdk.util.SessionHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Loads ads of one Daro ad unit and reports them to the listener. Impressions and clicks of its
 * ads go to the config server's event log when [sendEventLog] is on.
 */
abstract class DaroAdLoader<T : DaroDefaultAdUnit, Ad : DaroAd<*>, LISTENER : DaroAdLoadListener<in Ad>>(
    context: Context,
    adUnit: T,
    private val sendEventLog: Boolean,
) {
    /**
     * Application context, so the loader holds no activity.
     */
    private val appContext: Context = context.applicationContext
    private val adUnitKey: String = adUnit.key
    private var listener: LISTENER? = null

    /**
     * Callbacks and refresh timers run on the main thread. SupervisorJob keeps one failed job from
     * cancelling the rest.
     */
    internal val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal abstract var routedMediation: DaroMediationType?
    internal abstract val canLoadAd: Boolean
    internal abstract val shouldRefreshWhenImpressionFailed: Boolean

    internal abstract fun routeMediation()

    internal abstract suspend fun loadAdOnceInternal()

    /** The ad handed to the listener for what the mediation's loader loaded. */
    internal abstract fun toAd(loaded: DaroAd<*>, adInfo: DaroAdInfo): Ad

    /**
     * Given to the ads this loader hands out. It sends only when sendEventLog is on.
     */
    internal val adEventListenerForEventLog: DaroAdListener = object : DaroAdListener {
        override fun onAdClicked(adInfo: DaroAdInfo) = sendEvent("click", adInfo)

        override fun onAdImpression(adInfo: DaroAdInfo) = sendEvent("impression", adInfo)
    }

    /**
     * Replaces any earlier listener. Results that arrive while none is set are dropped.
     */
    fun setListener(listener: LISTENER) {
        this.listener = listener
    }

    fun loadAd() {
        coroutineScope.launch { loadOnMainThread(this@DaroAdLoader) }
    }

    /** Loads again, on a route drawn anew once a loader has been used. */
    fun refresh() {
        if (canLoadAd) routeMediation()
        loadAd()
    }

    /** Where a mediation's loader reports a loaded ad; a unit with a refresh interval reloads after it. */
    internal fun onAdLoaded(loaded: DaroAd<*>, adInfo: DaroAdInfo) {
        listener?.onAdLoadSuccess(toAd(loaded, adInfo), adInfo)
        // refreshInterval is in seconds: 30 schedules a reload after 30000 ms. Each successful
        // load schedules the next, so refreshing goes on while loads succeed.
        DaroCoreSDK.adUnitInfos[adUnitKey]?.refreshInterval?.let { seconds ->
            coroutineScope.launch { delayedAction(seconds * 1000L, RefreshLoader(this@DaroAdLoader)) }
        }
    }

    internal fun onAdLoadFail(error: DaroAdLoadError) {
        DaroLogger.log("Ad load failed for $adUnitKey: ${error.message}")
        listener?.onAdLoadFail(error)
    }

    /** Where a loaded ad reports that it could not be shown. */
    internal fun onImpressionFailed() {
        // Whether a failed show reloads is up to each loader.
        if (shouldRefreshWhenImpressionFailed) refresh()
    }

    private fun sendEvent(event: String, adInfo: DaroAdInfo) {
        if (!sendEventLog) return
        // IO, because device info lookups and the request run off the main thread.
        coroutineScope.launch(Dispatchers.IO) {
            val payload = EventPayloadDto(
                event = event,
                adUnitId = adInfo.adUnitId,
                mediation = adInfo.mediation,
                mediationAdUnitId = adInfo.mediationAdUnitId,
                sessionId = SessionHolder.sessionId,
                userId = DaroCoreSDK.userId,
                androidId = DeviceInfo.getAndroidId(appContext),
                advertisingId = DeviceInfo.getAdvertisingId(appContext),
                countryCode = DeviceInfo.getCountryCode(appContext),
                timestamp = System.currentTimeMillis(),
            )
            DaroLogger.log("Event: ${JsonHolder.json.encodeToString(EventPayloadSerializerProvider(), payload)}")
            // A failed send is logged and not retried.
            runCatching { DaroNetworkClient.getService().sendEvent(payload) }
                .onFailure { DaroLogger.log("Event not sent: $it") }
        }
    }
}
