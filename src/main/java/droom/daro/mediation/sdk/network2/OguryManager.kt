/*
 * Passes GDPR and CCPA updates for the Ogury network straight to ConsentApplier, with the caller's
 * context, status and consent string unchanged. COPPA updates are accepted but have no effect
 * here. Initialization returns InitSuccess without contacting the network.
 */
package droom.daro.mediation.sdk.network2

import android.app.Application
import android.content.Context
import droom.daro.SDKConfig
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.CoppaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.network.DaroAdNetwork

internal object OguryManager : NetworkManager {
    override val network get() = DaroAdNetwork.OGURY
    override val name get() = "OguryManager"

    // INTERNAL USE ONLY
    override suspend fun initialize(application: Application, config: SDKConfig) = InitSuccess

    // INTERNAL USE ONLY
    override fun updateGdpr(context: Context, status: GdprStatus, consentString: String) {
        ConsentApplier.applyGdpr(context, status, consentString)
    }

    // INTERNAL USE ONLY
    override fun updateCcpa(context: Context, status: CcpaStatus, consentString: String) {
        ConsentApplier.applyCcpa(context, status, consentString)
    }

    // INTERNAL USE ONLY
    override fun updateCoppa(context: Context, status: CoppaStatus) {
    }
}
