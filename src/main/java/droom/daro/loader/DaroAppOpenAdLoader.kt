/*
 * Loads app open ads of one ad unit through the shared DaroDefaultAdLoader path and hands each
 * loaded ad to the listener as it is.
 */
package droom.daro.loader

import android.content.Context
import droom.daro.core.adunit.DaroAppOpenAdUnit
import droom.daro.core.listener.DaroAppOpenAdLoaderListener
import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAppOpenAd

/**
 * Loads app open ads of one ad unit.
 */
internal class DaroAppOpenAdLoader(
    context: Context,
    adUnit: DaroAppOpenAdUnit,
) : DaroDefaultAdLoader<DaroAppOpenAdUnit, DaroAppOpenAd, DaroAppOpenAdLoaderListener>(context, adUnit) {

    /**
     * The cast throws ClassCastException if the mediation's loader reports an ad that is not a
     * DaroAppOpenAd.
     */
    override fun toAd(loaded: DaroAd<*>, adInfo: DaroAdInfo): DaroAppOpenAd = loaded as DaroAppOpenAd
}
