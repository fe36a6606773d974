package droom.daro.mediation.sdk.network2

import android.content.Context
import android.preference.PreferenceManager
import androidx.core.content.edit

import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.GdprStatus

/**
 * Shared consent entry point used by the network managers. Both functions write the IAB consent
 * keys into the app's default shared preferences, where the ad SDKs read them; UNKNOWN leaves
 * them as they are.
 */
internal object ConsentApplier {
    internal fun applyGdpr(context: Context, status: GdprStatus, consentString: String) {
        if (status == GdprStatus.UNKNOWN) return
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putInt("IABTCF_gdprApplies", 1)
            if (consentString.isNotBlank()) putString("IABTCF_TCString", consentString)
        }
    }

    internal fun applyCcpa(context: Context, status: CcpaStatus, consentString: String) {
        val privacyString = when (status) {
            CcpaStatus.OPT_IN -> consentString.ifBlank { "1YN-" }
            CcpaStatus.OPT_OUT -> consentString.ifBlank { "1YY-" }
            CcpaStatus.UNKNOWN -> return
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putString("IABUSPrivacy_String", privacyString)
        }
    }
}
