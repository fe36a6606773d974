// Stand-in for Moloco's privacy settings (not served on Maven Central): it keeps the last settings set.
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {
    class PrivacySettings(
        val isUserConsent: Boolean? = null,
        val isAgeRestrictedUser: Boolean? = null,
        val isDoNotSell: Boolean? = null,
    )

    @Volatile
    private var settings = PrivacySettings()

    @JvmStatic
    fun getPrivacySettings(): PrivacySettings = settings

    @JvmStatic
    fun setPrivacy(privacySettings: PrivacySettings) {
        settings = privacySettings
    }
}
