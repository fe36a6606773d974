/*
 * Base class for a loader of one format, bound to a context, a Daro ad unit and the matching
 * mediation ad unit id. load receives the outer loader and a listener.
 */
package droom.daro.mediation.sdk.adapter

import android.content.Context

import droom.daro.core.adunit.DaroDefaultAdUnit
import droom.daro.core.listener.DaroAdListener
import droom.daro.loader.DaroDefaultAdLoader

abstract class SingleLoader(
    val context: Context,
    val adUnit: DaroDefaultAdUnit,
    val mediationAdUnitId: String
) {
    abstract fun load(
        adLoader: DaroDefaultAdLoader<*, *, *>,
        listener: DaroAdListener
    )
}
