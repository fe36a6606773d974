// Stand-in for Google Mobile Ads (not served on Maven Central): the SDK's entry point, its request
// configuration, ad requests, errors and callbacks. No ads are fetched: see AdLoader and AppOpenAd.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @Volatile
    private var requestConfiguration = RequestConfiguration.Builder().build()

    @Volatile
    private var initializationStatus: InitializationStatus? = null

    @Volatile
    var isAppMuted: Boolean = false
        private set

    @Volatile
    var adInspectorOpenCount: Int = 0
        private set

    /** Starts the SDK; the listener hears of it on the calling thread. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // The status holds a single READY entry, unlike the real SDK, which lists every mediation
        // adapter it found.
        val status = InitializationStatus(
            mapOf(MobileAds::class.java.name to AdapterStatus(AdapterStatus.State.READY))
        )
        initializationStatus = status
        listener.onInitializationComplete(status)
    }

    @JvmStatic
    fun getInitializationStatus(): InitializationStatus? = initializationStatus

    @JvmStatic
    fun getRequestConfiguration(): RequestConfiguration = requestConfiguration

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    @JvmStatic
    fun setAppMuted(muted: Boolean) {
        isAppMuted = muted
    }

    /** Opens the ad inspector; this stand-in has no screen for it and reports it closed at once. */
    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        adInspectorOpenCount++
        listener.onAdInspectorClosed(null)
    }

    internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdError?)
}

enum class AgeRestrictedTreatment { UNSPECIFIED, CHILD }

class RequestConfiguration private constructor(
    val testDeviceIds: List<String>,
    val publisherPrivacyPersonalizationState: PublisherPrivacyPersonalizationState,
    val ageRestrictedTreatment: AgeRestrictedTreatment,
) {
    enum class PublisherPrivacyPersonalizationState { DEFAULT, ENABLED, DISABLED }

    fun toBuilder(): Builder = Builder()
        .setTestDeviceIds(testDeviceIds)
        .setPublisherPrivacyPersonalizationState(publisherPrivacyPersonalizationState)
        .setAgeRestrictedTreatment(ageRestrictedTreatment)

    class Builder {
        private var testDeviceIds: List<String> = emptyList()
        private var personalizationState = PublisherPrivacyPersonalizationState.DEFAULT
        private var ageRestrictedTreatment = AgeRestrictedTreatment.UNSPECIFIED

        fun setTestDeviceIds(ids: List<String>) = apply { testDeviceIds = ids.toList() }

        fun setPublisherPrivacyPersonalizationState(state: PublisherPrivacyPersonalizationState) =
            apply { personalizationState = state }

        fun setAgeRestrictedTreatment(treatment: AgeRestrictedTreatment) = apply { ageRestrictedTreatment = treatment }

        fun build() = RequestConfiguration(testDeviceIds, personalizationState, ageRestrictedTreatment)
    }
}

class AdRequest private constructor(val publisherProvidedId: String?) {
    class Builder {
        private var publisherProvidedId: String? = null

        fun setPublisherProvidedId(id: String) = apply { publisherProvidedId = id }

        fun build() = AdRequest(publisherProvidedId)
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

abstract class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

/** Ad serving of this stand-in: a blank ad unit id is refused, any other is filled. */
internal object StandInAdServer {
    const val DOMAIN = "com.google.android.gms.ads"
    const val PRECISION_PRECISE = 3
    const val IMPRESSION_VALUE_MICROS = 1000L

    fun serve(adUnitId: String, onFilled: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        MobileAds.mainHandler.post {
            if (adUnitId.isBlank()) onFailed(LoadAdError(1, "Invalid ad unit id", DOMAIN)) else onFilled()
        }
    }

    /**
     * Each impression reports a fixed 1000 micros in USD here, where the real SDK reports the
     * value of the ad it served.
     */
    fun impressionValue() = AdValue(PRECISION_PRECISE, "USD", IMPRESSION_VALUE_MICROS)
}

class AdLoader private constructor(
    private val adUnitId: String,
    private val onNativeAd: (com.google.android.gms.ads.nativead.NativeAd) -> Unit,
    private val adListener: AdListener,
) {
    fun loadAd(request: AdRequest) {
        StandInAdServer.serve(adUnitId, {
            onNativeAd(com.google.android.gms.ads.nativead.NativeAd(adUnitId, request, adListener))
        }, adListener::onAdFailedToLoad)
    }

    class Builder(private val context: Context, private val adUnitId: String) {
        private var onNativeAd: (com.google.android.gms.ads.nativead.NativeAd) -> Unit = {}
        private var adListener: AdListener = object : AdListener() {}

        fun forNativeAd(listener: (com.google.android.gms.ads.nativead.NativeAd) -> Unit) = apply { onNativeAd = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(adUnitId, onNativeAd, adListener)
    }
}
