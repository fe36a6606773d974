package droom.daro.mediation.sdk.network2

import android.app.Application
import android.content.Context

import com.google.android.gms.ads.AgeRestrictedTreatment
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

import droom.daro.SDKConfig
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.CoppaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.network.DaroAdNetwork

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * AdMob mediation network manager implementation.
 *
 * This object handles AdMob SDK initialization and consent management
 * for the AdMob mediation network. It implements the
 * NetworkManager interface to provide AdMob-specific functionality.
 *
 * Features:
 * - SDK initialization with test device support
 * - GDPR, CCPA, and COPPA consent management
 */
internal object AdmobManager : NetworkManager {
    override val name: String = "AdmobManager"

    override val network: DaroAdNetwork = DaroAdNetwork.ADMOB

    @Volatile
    internal var appMuted: Boolean = false

    /**
     * Initializes the AdMob SDK with the provided configuration.
     *
     * This method handles AdMob-specific initialization including test device
     * configuration and SDK startup. It uses suspendCancellableCoroutine
     * to bridge AdMob's callback-based API with coroutines.
     *
     * @param application The Android application instance
     * @param config SDK configuration containing test device settings
     * @return InitResult indicating success or failure
     */
    override suspend fun initialize(application: Application, config: SDKConfig): InitResult {
        // Test device IDs must be set before MobileAds.initialize. An empty list leaves the
        // existing request configuration as it is.
        if (config.testDeviceAdvertisingIds.isNotEmpty()) {
            // The current configuration is copied, then changed, so settings made earlier are
            // kept.
            val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                .setTestDeviceIds(config.testDeviceAdvertisingIds)
                .build()
            MobileAds.setRequestConfiguration(requestConfiguration)
        }

        // Suspends until InitCompleteListener resumes. If the caller is cancelled, the callback is
        // ignored.
        return suspendCancellableCoroutine { continuation ->
            val listener = InitCompleteListener(continuation, config)

            MobileAds.initialize(application, listener)
        }
    }

    /**
     * Updates CCPA consent status for AdMob.
     *
     * @param context Android context for AdMob SDK access
     * @param status CCPA consent status (OPT_IN, OPT_OUT, UNKNOWN)
     * @param consentString CCPA consent string (maybe empty)
     */
    override fun updateCcpa(context: Context, status: CcpaStatus, consentString: String) {
        // UNKNOWN maps to DEFAULT, which leaves the choice to AdMob. consentString is not used
        // here.
        val state = when (status) {
            CcpaStatus.OPT_IN -> RequestConfiguration.PublisherPrivacyPersonalizationState.ENABLED
            CcpaStatus.OPT_OUT -> RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED
            CcpaStatus.UNKNOWN -> RequestConfiguration.PublisherPrivacyPersonalizationState.DEFAULT
        }

        // Each consent update reads the current configuration and writes back one changed field,
        // so calls do not overwrite each other's settings.
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
            .setPublisherPrivacyPersonalizationState(state)
            .build()

        MobileAds.setRequestConfiguration(requestConfiguration)
    }

    /**
     * Updates COPPA consent status for AdMob.
     *
     * @param context Android context for AdMob SDK access
     * @param status COPPA consent status (CHILD, NOT_CHILD, UNKNOWN)
     */
    override fun updateCoppa(context: Context, status: CoppaStatus) {
        // Only a child gets CHILD treatment. Everyone else gets UNSPECIFIED, not an explicit
        // adult setting.
        val treatmentForChildDirectedTraffic = when (status) {
            CoppaStatus.CHILD -> AgeRestrictedTreatment.CHILD
            CoppaStatus.NOT_CHILD, CoppaStatus.UNKNOWN -> AgeRestrictedTreatment.UNSPECIFIED
        }

        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
            .setAgeRestrictedTreatment(treatmentForChildDirectedTraffic)
            .build()

        MobileAds.setRequestConfiguration(requestConfiguration)

    }

    /**
     * Updates GDPR consent status for AdMob.
     *
     * @param context Android context for AdMob SDK access
     * @param status GDPR consent status
     * @param consentString GDPR consent string (maybe empty)
     */
    override fun updateGdpr(context: Context, status: GdprStatus, consentString: String) {
        ConsentApplier.applyGdpr(context, status, consentString)
    }
}
