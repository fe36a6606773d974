/*
 * A plain mutable holder: the application is fixed at construction, and the ad unit and both
 * listeners stay null until the builder sets them.
 */
package droom.daro.mediation.sdk.appopen

import android.app.Application
import droom.daro.core.adunit.DaroAppOpenAdUnit
import droom.daro.core.listener.DaroAppOpenAdListener
import droom.daro.core.listener.DaroAppOpenAdLoaderListener

/**
 * The settings a DaroAppOpenAdManager.Builder collects.
 */
internal class AppOpenAdConfig(val application: Application) {
    var adUnit: DaroAppOpenAdUnit? = null
    var loaderListener: DaroAppOpenAdLoaderListener? = null
    var listener: DaroAppOpenAdListener? = null
}
