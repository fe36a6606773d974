package droom.daro.mediation.sdk.network2

import android.content.Context

import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.GdprStatus

/**
 * Shared consent entry point used by the network managers. Both functions currently do nothing.
 */
internal object ConsentApplier {
    internal fun applyGdpr(context: Context, status: GdprStatus, consentString: String) {

    }

    internal fun applyCcpa(context: Context, status: CcpaStatus, consentString: String) {

    }
}
