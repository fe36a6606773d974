/*
 * Defines what a mediation backend must provide: SDK setup, app-wide settings such as mute and
 * user id, the network managers it brings, and one loader factory per ad format. Subclasses supply
 * the format factories. The base class only routes between them in buildInternalSingleLoader,
 * which matches a Daro ad unit to its factory and turns any thrown exception into a null loader.
 */
package droom.daro.mediation.sdk.adapter

import android.app.Application
import android.content.Context

import droom.daro.SDKConfig
import droom.daro.core.adunit.DaroAppOpenAdUnit
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.adunit.DaroDefaultAdUnit
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.adunit.DaroRewardedAdUnit
import droom.daro.core.model.DaroMediationType
import droom.daro.core.model.DaroNativeAdChoicePlacement
import droom.daro.mediation.sdk.network2.NetworkManager

abstract class MediationAdapter {
    abstract val logName: String

    abstract val mediationType: DaroMediationType

    /**
     * Determines whether to reload an ad when its impression fails.
     *
     * By default, this is false.
     *
     * By setting this value to true, you can override this behavior.
     */
    open val shouldRefreshWhenImpressionFailed: Boolean = false

    /**
     * Network managers this adapter carries. NetworkCollector merges these lists across adapters
     * and keeps only the first manager it meets for each network.
     */
    abstract val networks: List<NetworkManager>

    abstract fun initializeSdk(
        application: Application,
        config: SDKConfig,
    )

    /**
     * The default does nothing and returns at once, so an adapter without asynchronous setup needs
     * no override. An override can suspend callers until its own setup work completes.
     */
    open suspend fun awaitInitialized() {}

    abstract fun setAppMuted(appMuted: Boolean)

    abstract fun setUserId(context: Context, userId: String)

    abstract fun openDebugger(context: Context)

    abstract fun buildInternalBannerSingleLoader(
        context: Context,
        adUnit: DaroBannerAdUnit,
        mediationAdUnitId: String
    ): SingleLoader

    abstract fun buildInternalInterstitialSingleLoader(
        context: Context,
        adUnit: DaroInterstitialAdUnit,
        mediationAdUnitId: String
    ): SingleLoader

    abstract fun buildAppOpenAdLoader(
        context: Context,
        adUnit: DaroAppOpenAdUnit,
        mediationAdUnitId: String
    ): SingleLoader

    abstract fun createRewardedAdLoader(
        context: Context,
        adUnit: DaroRewardedAdUnit,
        mediationAdUnitId: String
    ): SingleLoader

    /**
     * Callers that omit placement, including buildInternalSingleLoader, get BOTTOM_RIGHT. An
     * override inherits this default and cannot redeclare it.
     */
    abstract fun buildInternalNativeSingleLoader(
        context: Context,
        adUnit: DaroNativeAdUnit,
        mediationAdUnitId: String,
        placement: DaroNativeAdChoicePlacement = DaroNativeAdChoicePlacement.BOTTOM_RIGHT
    ): SingleLoader

    internal fun buildInternalSingleLoader(
        context: Context,
        adUnit: DaroDefaultAdUnit,
        mediationAdUnitId: String
    ): SingleLoader? =
        try {
            // The when is used as an expression without an else, so it compiles only while it
            // covers each DaroDefaultAdUnit subtype. A new subtype needs a branch here and a
            // factory above.
            when (adUnit) {
                is DaroBannerAdUnit -> buildInternalBannerSingleLoader(
                    context,
                    adUnit,
                    mediationAdUnitId
                )

                is DaroNativeAdUnit -> buildInternalNativeSingleLoader(
                    context,
                    adUnit,
                    mediationAdUnitId
                )

                is DaroInterstitialAdUnit -> buildInternalInterstitialSingleLoader(
                    context,
                    adUnit,
                    mediationAdUnitId
                )

                is DaroAppOpenAdUnit -> buildAppOpenAdLoader(context, adUnit, mediationAdUnitId)
                is DaroRewardedAdUnit -> createRewardedAdLoader(context, adUnit, mediationAdUnitId)
            }
        } catch (e: Exception) {
            // Any Exception thrown by a factory becomes null, so the caller gets no loader instead
            // of a crash. Errors are not caught.
            null
        }
}
