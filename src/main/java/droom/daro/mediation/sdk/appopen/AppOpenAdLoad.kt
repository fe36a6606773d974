/*
 * Drives an app open load for AppOpenAdManager. runAdLoad raises the manager's loading flag and
 * lowers it in whichever callback ends the load. loadAppOpenAd turns the public loader's listener
 * into three callbacks.
 */
package droom.daro.mediation.sdk.appopen

import droom.daro.core.listener.DaroAppOpenAdLoaderListener
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroAppOpenAd
import droom.daro.loader.DaroAppOpenAdLoader
import droom.daro.mediation.sdk.adinfo.MediationAdLoadError

/**
 * One load for the manager, isLoading set while it runs: a loaded ad becomes its current ad, then
 * the app's loader listener is told; a failure is logged and told.
 */
internal suspend fun runAdLoad(owner: AppOpenAdManager) {
    // Set before the load starts; each callback clears it first, so the app's listener already
    // sees isLoading false.
    owner.isLoading = true
    AppOpenLoader(
        manager = owner,
        onSuccess = { ad ->
            owner.isLoading = false
            owner.loaderListener?.onAdLoadSuccess(ad, ad.getAdInfo())
        },
        onFailure = { error ->
            owner.isLoading = false
            PreloadFailureLogger(error)
            (error as? MediationAdLoadError)?.let { PreloadErrorLogger(it.daroError) }
            owner.loaderListener?.onAdLoadFail(error)
        },
        onPreloaded = AdLoadSuccessHandler(owner, PreloadSuccessLogger),
    ).load()
}

internal fun loadAppOpenAd(
    manager: AppOpenAdManager,
    onSuccess: (DaroAppOpenAd) -> Unit,
    onFailure: (DaroAdLoadError) -> Unit,
    onPreloaded: (DaroAppOpenAd, DaroAdInfo) -> Unit,
) {
    DaroAppOpenAdLoader(manager.application, manager.adUnit).apply {
        setListener(object : DaroAppOpenAdLoaderListener {
            override fun onAdLoadSuccess(ad: DaroAppOpenAd, adInfo: DaroAdInfo) {
                // onPreloaded runs before onSuccess, so whatever it stores is in place when the
                // success callback tells the app.
                onPreloaded(ad, adInfo)
                onSuccess(ad)
            }

            override fun onAdLoadFail(err: DaroAdLoadError) = onFailure(err)
        })
    }.loadAd()
}
