/*
 * Passes consent signals to the Moloco SDK by turning GDPR, CCPA and COPPA statuses into Moloco
 * privacy settings, and reports initialization as successful without doing any work. Each update
 * method sets just one flag and hands it to updatePrivacy. updatePrivacy reads the current
 * settings and writes all three flags back, so the flags not being set keep their values. Any
 * status other than the two handled in each method makes no call.
 */
package droom.daro.mediation.sdk.network2

import android.app.Application
import android.content.Context
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import droom.daro.SDKConfig
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.CoppaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.network.DaroAdNetwork

internal object MolocoManager : NetworkManager {
    override val network get() = DaroAdNetwork.MOLOCO
    override val name get() = "MolocoManager"

    // INTERNAL USE ONLY
    override suspend fun initialize(application: Application, config: SDKConfig) = InitSuccess

    // INTERNAL USE ONLY
    override fun updateGdpr(
        context: Context,
        status: GdprStatus,
        consentString: String,
    ) {
        when(status) {
            GdprStatus.OPT_IN -> updatePrivacy(userConsent = true)
            GdprStatus.OPT_OUT -> updatePrivacy(userConsent = false)
            else -> {}
        }
    }

    // INTERNAL USE ONLY
    override fun updateCcpa(context: Context, status: CcpaStatus, consentString: String) {
        when(status) {
            CcpaStatus.OPT_IN -> updatePrivacy(doNotSell = false)
            // CCPA opt-out becomes doNotSell = true, because this flag records a refusal rather
            // than a consent.
            CcpaStatus.OPT_OUT -> updatePrivacy(doNotSell = true)
            else -> {}
        }
    }

    // INTERNAL USE ONLY
    override fun updateCoppa(context: Context, status: CoppaStatus) {
        when(status) {
            CoppaStatus.CHILD -> updatePrivacy(ageRestricted = true)
            CoppaStatus.NOT_CHILD -> updatePrivacy(ageRestricted = false)
            else -> {}
        }
    }

    private fun updatePrivacy(
        userConsent: Boolean? = null,
        ageRestricted: Boolean? = null,
        doNotSell: Boolean? = null,
    ) {
        // Read-modify-write: a null argument falls back to the current value. For example,
        // updatePrivacy(doNotSell = true) keeps the existing consent and age flags and changes
        // only doNotSell.
        val current = MolocoPrivacy.getPrivacySettings()
        val privacy = MolocoPrivacy.PrivacySettings(
            userConsent ?: current.isUserConsent,
            ageRestricted ?: current.isAgeRestrictedUser,
            doNotSell ?: current.isDoNotSell,
        )

        MolocoPrivacy.setPrivacy(privacy)
    }
}
