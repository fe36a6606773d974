/*
 * Base types of loaded ads, each typed by the listener it accepts. setPaidEventListener wraps the
 * app's callback in RevenueAdjuster and passes the wrapper to the subclass's
 * setPaidEventListenerInternal. Subclasses therefore receive the fee-adjusted callback and only
 * need to install it.
 */
package droom.daro.core.model

import android.app.Activity
import android.view.View
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAppOpenAdListener
import droom.daro.core.listener.DaroLightPopupAdListener
import droom.daro.mediation.sdk.adinfo.RevenueAdjuster

/**
 * A loaded ad. Paid events reach the app with the SDK's fee deducted.
 */
abstract class DaroAd<L> {
    abstract fun setListener(listener: L)

    abstract fun destroy()

    fun setPaidEventListener(listener: (value: Int, currencyCode: String, precisionType: Int) -> Unit) {
        setPaidEventListenerInternal(buildPaidEventListenerWithFee(listener))
    }

    /**
     * Open, so a subclass may build the fee wrapper differently; the default is a RevenueAdjuster
     * around the app's listener.
     */
    internal open fun buildPaidEventListenerWithFee(
        listener: (value: Int, currencyCode: String, precisionType: Int) -> Unit
    ): (Int, String, Int) -> Unit = RevenueAdjuster(listener)

    internal abstract fun setPaidEventListenerInternal(
        listener: (value: Int, currencyCode: String, precisionType: Int) -> Unit
    )
}

abstract class DaroViewAd : DaroAd<DaroAdListener>() {
    abstract val view: View
}

abstract class DaroAppOpenAd : DaroAd<DaroAppOpenAdListener>() {
    abstract fun show(activity: Activity)

    abstract fun getAdInfo(): DaroAdInfo
}

abstract class DaroLightPopupAd : DaroAd<DaroLightPopupAdListener>() {
    abstract fun show(activity: Activity)
}
