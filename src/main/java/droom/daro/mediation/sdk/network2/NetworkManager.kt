package droom.daro.mediation.sdk.network2

import android.app.Application
import android.content.Context

import droom.daro.SDKConfig
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.CoppaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.network.DaroAdNetwork

/**
 * Interface for mediation network integration and management.
 *
 * This interface defines the contract for integrating different mediation networks
 * like AdMob with the Daro SDK. Each implementation
 * handles network-specific initialization, consent management, and configuration.
 *
 * The interface provides:
 * - Network-specific initialization
 * - Consent status updates (GDPR, CCPA, COPPA)
 * - Network identification and metadata
 */
interface NetworkManager {
    /**
     * The name of the mediation network.
     *
     * This should be a human-readable identifier used for logging and debugging.
     * Examples: "AdmobManager", "PubmaticManager", "UnityAdsManager".
     */
    val name: String

    /**
     * The ad network enum for this implementation.
     *
     * This identifies which ad network this manager is responsible for.
     */
    val network: DaroAdNetwork

    /**
     * Initialize the mediation network SDK with the provided configuration.
     *
     * This method should handle all network-specific initialization requirements.
     *
     * @param application The Android application instance
     * @param config SDK configuration containing network-specific settings
     * @return InitResult indicating success, failure, or skip status
     */
    suspend fun initialize(application: Application, config: SDKConfig): InitResult

    /**
     * Update GDPR consent status for the mediation network.
     *
     * This method should apply the consent settings to the network according
     * to GDPR requirements and network-specific privacy controls.
     *
     * @param context Android context for network SDK access
     * @param status GDPR consent status
     * @param consentString GDPR consent string (maybe empty)
     */
    fun updateGdpr(context: Context, status: GdprStatus, consentString: String)

    /**
     * Update CCPA consent status for the mediation network.
     *
     * This method should apply the consent settings to the network according
     * to CCPA requirements and network-specific privacy controls.
     *
     * @param context Android context for network SDK access
     * @param status CCPA consent status (OPT_IN, OPT_OUT, UNKNOWN)
     * @param consentString CCPA consent string (maybe empty)
     */
    fun updateCcpa(context: Context, status: CcpaStatus, consentString: String)

    /**
     * Update COPPA consent status for the mediation network.
     *
     * This method should apply the consent settings to the network according
     * to COPPA requirements and network-specific privacy controls.
     *
     * @param context Android context for network SDK access
     * @param status COPPA consent status (CHILD, NOT_CHILD, UNKNOWN)
     */
    fun updateCoppa(context: Context, status: CoppaStatus)
}
