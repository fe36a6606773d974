package droom.daro.mediation.sdk.privacy

import droom.daro.core.consent.CoppaStatus

/**
 * The COPPA status last set through Daro.setCoppa.
 */
internal object PrivacyState {
    /**
     * UNKNOWN until set. Volatile, so a network reading it on another thread sees the latest
     * status.
     */
    @Volatile
    var coppaStatus: CoppaStatus = CoppaStatus.UNKNOWN
}
