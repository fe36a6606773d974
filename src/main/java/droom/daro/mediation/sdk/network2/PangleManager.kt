/*
 * Handles consent updates for Pangle. GDPR goes through ConsentApplier, and CCPA becomes Pangle's
 * PA consent value, but only when the Pangle mediation adapter class can be loaded. COPPA updates
 * have no effect, and initialize reports success without doing any work.
 */
package droom.daro.mediation.sdk.network2

import android.app.Application
import android.content.Context
import com.google.ads.mediation.pangle.PangleMediationAdapter
import droom.daro.SDKConfig
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.CoppaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.network.DaroAdNetwork

internal object PangleManager : NetworkManager {
    override val network get() = DaroAdNetwork.PANGLE
    override val name get() = "PangleManager"

    // INTERNAL USE ONLY
    override suspend fun initialize(application: Application, config: SDKConfig) = InitSuccess

    // INTERNAL USE ONLY
    internal val pangleAvailable = lazy(PangleAdapterProbe)

    // INTERNAL USE ONLY
    override fun updateGdpr(context: Context, status: GdprStatus, consentString: String) {
        ConsentApplier.applyGdpr(context, status, consentString)
    }

    // INTERNAL USE ONLY
    override fun updateCcpa(context: Context, status: CcpaStatus, consentString: String) {
        // The probe runs on first use and lazy caches its result, so a missing adapter class ends
        // the call before PangleMediationAdapter is touched.
        if (!pangleAvailable.value) return

        // OPT_IN maps to 1 and OPT_OUT to 0. Any other status returns without calling
        // setPAConsent.
        val paConsent = when (status) {
            CcpaStatus.OPT_IN -> 1
            CcpaStatus.OPT_OUT -> 0
            else -> return
        }

        PangleMediationAdapter.setPAConsent(paConsent)
    }

    // INTERNAL USE ONLY
    override fun updateCoppa(context: Context, status: CoppaStatus) {
    }
}
