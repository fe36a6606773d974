/*
 * Connects the Google Mobile Ads SDK to the shared mediation flow. Mute and the debugger go
 * straight to MobileAds. The user id is kept in this object and applied later by adRequest, which
 * the loaders call for each request. The loaders report failures through loadError, which turns an
 * SDK error into the common load error, with latency measured from the loader's start time. Only
 * the app open and native builders return a loader; the other formats throw.
 */
package droom.daro.mediation.sdk.adapter

import android.app.Application
import android.content.Context
import android.os.SystemClock
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import droom.daro.SDKConfig
import droom.daro.core.adunit.DaroAppOpenAdUnit
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.adunit.DaroRewardedAdUnit
import droom.daro.core.model.DaroError
import droom.daro.core.model.DaroErrorCode
import droom.daro.core.model.DaroMediationType
import droom.daro.core.model.DaroNativeAdChoicePlacement
import droom.daro.mediation.sdk.adinfo.MediationAdLoadError
import droom.daro.mediation.sdk.logging.DaroLogger
import droom.daro.mediation.sdk.network2.AdmobManager
import droom.daro.mediation.sdk.network2.MolocoManager
import droom.daro.mediation.sdk.network2.NetworkManager
import droom.daro.mediation.sdk.network2.OguryManager
import droom.daro.mediation.sdk.network2.PangleManager
import droom.daro.mediation.sdk.network2.PubmaticManager
import droom.daro.mediation.sdk.network2.UnityAdsManager

/**
 * This module's mediation: Google Mobile Ads with its mediated networks. It loads app open and
 * native ads; banner, interstitial and rewarded ads are loaded by other modules.
 */
internal object AdmobMediationAdapter : MediationAdapter() {
    /**
     * Used as the log tag, as networkName in every load error, and in the unsupported-format
     * message.
     */
    override val logName: String = "AdMob"

    override val mediationType: DaroMediationType = DaroMediationType.ADMOB

    /**
     * Six managers; initializeSdk only logs their network values.
     */
    override val networks: List<NetworkManager> =
        listOf(AdmobManager, MolocoManager, OguryManager, PangleManager, PubmaticManager, UnityAdsManager)

    /**
     * Volatile so that a value written by setUserId is visible to the thread that later builds a
     * request; null means requests carry no publisher provided id.
     */
    @Volatile
    private var userId: String? = null

    override fun initializeSdk(application: Application, config: SDKConfig) {
        DaroLogger.log(logName, "Starting with networks ${networks.map { it.network }}")
    }

    override fun setAppMuted(appMuted: Boolean) {
        // Both the manager's flag and the SDK are set; the init test checks both.
        AdmobManager.appMuted = appMuted
        MobileAds.setAppMuted(appMuted)
    }

    /** The user id goes with every ad request as the publisher provided id. */
    override fun setUserId(context: Context, userId: String) {
        // Nothing is sent now; the id takes effect on the next adRequest call.
        this.userId = userId
    }

    override fun openDebugger(context: Context) {
        // The callback gets a null error when the inspector closed normally, so only failures are
        // logged.
        MobileAds.openAdInspector(context) { error ->
            error?.let { DaroLogger.log(logName, "Ad inspector failed: ${it.message}") }
        }
    }

    internal fun adRequest(): AdRequest =
        AdRequest.Builder().apply { userId?.let { setPublisherProvidedId(it) } }.build()

    /** The ad SDK's load error, with the time since [startedAt] (elapsed realtime) as its latency. */
    internal fun loadError(error: LoadAdError, startedAt: Long) = MediationAdLoadError(
        code = error.code,
        message = error.message,
        networkName = logName,
        latency = (SystemClock.elapsedRealtime() - startedAt).toInt(),
        daroError = DaroError(DaroErrorCode.AD_LOAD_FAILED.code, DaroErrorCode.AD_LOAD_FAILED, error.message),
    )

    override fun buildAppOpenAdLoader(
        context: Context,
        adUnit: DaroAppOpenAdUnit,
        mediationAdUnitId: String
    ): SingleLoader = AdmobAppOpenSingleLoader(context, adUnit, mediationAdUnitId)

    override fun buildInternalNativeSingleLoader(
        context: Context,
        adUnit: DaroNativeAdUnit,
        mediationAdUnitId: String,
        placement: DaroNativeAdChoicePlacement
    ): SingleLoader = AdmobNativeSingleLoader(context, adUnit, mediationAdUnitId)

    override fun buildInternalBannerSingleLoader(
        context: Context,
        adUnit: DaroBannerAdUnit,
        mediationAdUnitId: String
    ): SingleLoader = unsupported("banner")

    override fun buildInternalInterstitialSingleLoader(
        context: Context,
        adUnit: DaroInterstitialAdUnit,
        mediationAdUnitId: String
    ): SingleLoader = unsupported("interstitial")

    override fun createRewardedAdLoader(
        context: Context,
        adUnit: DaroRewardedAdUnit,
        mediationAdUnitId: String
    ): SingleLoader = unsupported("rewarded")

    /**
     * Returns Nothing, so it fits every SingleLoader return type above; the message reads, for
     * example, "AdMob loads no banner ads in this module".
     */
    private fun unsupported(format: String): Nothing =
        throw UnsupportedOperationException("$logName loads no $format ads in this module")
}
