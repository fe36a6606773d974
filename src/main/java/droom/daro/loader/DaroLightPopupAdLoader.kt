package droom.daro.loader

import android.content.Context
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroLightPopupAd
import droom.daro.core.model.DaroViewAd

/**
 * Loads a view ad of a native ad unit and hands it over as a light popup to show over an activity.
 */
class DaroLightPopupAdLoader(
    context: Context,
    adUnit: DaroNativeAdUnit,
) : DaroDefaultAdLoader<DaroNativeAdUnit, DaroLightPopupAd, DaroAdLoadListener<DaroLightPopupAd>>(context, adUnit) {

    /**
     * Wrapped with the event-log listener, so the popup's impressions and clicks reach the server.
     */
    override fun toAd(loaded: DaroAd<*>, adInfo: DaroAdInfo): DaroLightPopupAd =
        DaroLightPopupAdImpl(loaded as DaroViewAd, adInfo, adEventListenerForEventLog)
}
