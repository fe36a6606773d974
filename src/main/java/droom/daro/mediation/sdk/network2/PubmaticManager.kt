/*
 * Manager that needs no SDK setup. initialize reports success at once, GDPR and CCPA consent go
 * through ConsentApplier into the shared IAB preference keys, and COPPA changes are ignored.
 */
package droom.daro.mediation.sdk.network2

import android.app.Application
import android.content.Context

import droom.daro.SDKConfig
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.CoppaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.network.DaroAdNetwork

internal object PubmaticManager : NetworkManager {
    override val name: String = "PubmaticManager"

    override val network: DaroAdNetwork = DaroAdNetwork.PUBMATIC

    /**
     * Returns InitSuccess without using the application or config, so the caller never waits on
     * this network.
     */
    override suspend fun initialize(application: Application, config: SDKConfig): InitResult {
        return InitSuccess
    }

    override fun updateGdpr(context: Context, status: GdprStatus, consentString: String) {
        ConsentApplier.applyGdpr(context, status, consentString)
    }

    override fun updateCcpa(context: Context, status: CcpaStatus, consentString: String) {
        ConsentApplier.applyCcpa(context, status, consentString)
    }

    /**
     * COPPA status has no effect here, and nothing is stored for it.
     */
    override fun updateCoppa(context: Context, status: CoppaStatus) {}
}
