/*
 * Wraps a mediation-SDK AppOpenAdManager behind a private constructor, so instances can only come
 * from the nested Builder. The Builder gathers an ad unit and optional listeners into an
 * AppOpenAdConfig. Its build method then creates the core manager and copies over only the
 * listeners that were set. Every other method forwards straight to that core, so loading, showing,
 * availability and teardown behave exactly as the core defines them.
 */
package droom.daro.m.appopen

import android.app.Activity
import android.app.Application
import droom.daro.core.adunit.DaroAppOpenAdUnit
import droom.daro.core.listener.DaroAppOpenAdListener
import droom.daro.core.listener.DaroAppOpenAdLoaderListener
import droom.daro.mediation.sdk.appopen.AppOpenAdConfig
import droom.daro.mediation.sdk.appopen.AppOpenAdManager

@Deprecated(
    message = "Moved to droom.daro.core.appopen.DaroAppOpenAdManager. This facade only delegates and will be removed together with the deprecated app-a/app-m QA modules.",
    replaceWith = ReplaceWith(
        expression = "DaroAppOpenAdManager",
        imports = ["droom.daro.core.appopen.DaroAppOpenAdManager"]
    )
)
class DaroAppOpenAdManager private constructor(
    private val core: AppOpenAdManager
) {
    companion object { const val TAG = "AppOpenAdManager" }

    fun isShowingAd(): Boolean = core.isShowingAd()

    @Deprecated(
        message = "Moved to droom.daro.core.appopen.DaroAppOpenAdManager.Builder. This facade only delegates and will be removed together with the deprecated app-a/app-m QA modules.",
        replaceWith = ReplaceWith(
            expression = "DaroAppOpenAdManager.Builder",
            imports = ["droom.daro.core.appopen.DaroAppOpenAdManager"]
        )
    )
    class Builder(application: Application) {
        // Holds the choices until build runs; the application given here becomes the core
        // manager's application.
        private val settings = AppOpenAdConfig(application)

        fun setAdUnit(adUnit: DaroAppOpenAdUnit) = apply {
            settings.adUnit = adUnit
        }

        fun setAppOpenAdLoaderListener(listener: DaroAppOpenAdLoaderListener) = apply {
            settings.loaderListener = listener
        }

        fun setAppOpenAdListener(listener: DaroAppOpenAdListener) = apply {
            settings.listener = listener
        }

        fun build(): DaroAppOpenAdManager {
            // build throws IllegalArgumentException with "AdUnit is required" if setAdUnit was
            // never called; both listeners stay optional.
            val adUnit = requireNotNull(settings.adUnit) { "AdUnit is required" }
            val core = AppOpenAdManager(settings.application, adUnit).apply {
                // Listeners left null are skipped, so the core manager keeps whatever listener it
                // already holds.
                settings.loaderListener?.let { loaderListener = it }
                settings.listener?.let { listener = it }
            }
            return DaroAppOpenAdManager(core)
        }
    }

    /**
     * Listeners can still be swapped after build, because the call goes straight to the core.
     */
    fun setAppOpenAdLoaderListener(listener: DaroAppOpenAdLoaderListener) {
        core.setAppOpenAdLoaderListener(listener)
    }

    fun setAppOpenAdListener(listener: DaroAppOpenAdListener) {
        core.setAppOpenAdListener(listener)
    }

    fun loadAd() {
        core.loadAd()
    }

    fun destroy() {
        core.destroy()
    }

    fun isAdAvailable(): Boolean = core.isAdAvailable()

    fun showIfAvailable(activity: Activity): Boolean = core.showIfAvailable(activity)
}
