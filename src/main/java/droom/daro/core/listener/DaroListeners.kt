/*
 * Callbacks the app implements: load listeners hear success or failure, ad listeners hear clicks
 * and impressions, and full-screen listeners add shown, failed-to-show and dismiss. The in
 * variance of DaroAdLoadListener lets a listener for a supertype receive a subtype ad.
 */
package droom.daro.core.listener

import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroAppOpenAd

interface DaroAdListener {
    fun onAdClicked(adInfo: DaroAdInfo)

    fun onAdImpression(adInfo: DaroAdInfo)
}

/**
 * Callbacks of an ad shown over the app: the view-ad callbacks plus its show and dismiss.
 */
interface DaroFullScreenAdListener : DaroAdListener {
    fun onShown(adInfo: DaroAdInfo)

    fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError)

    fun onDismiss(adInfo: DaroAdInfo)
}

interface DaroAppOpenAdListener : DaroFullScreenAdListener

interface DaroLightPopupAdListener : DaroFullScreenAdListener

interface DaroAdLoadListener<in Ad> {
    fun onAdLoadSuccess(ad: Ad, adInfo: DaroAdInfo)

    fun onAdLoadFail(err: DaroAdLoadError)
}

interface DaroAppOpenAdLoaderListener : DaroAdLoadListener<DaroAppOpenAd>
