/*
 * Gathers device identifiers and a country code, reading fresh values on every call with no
 * caching. The advertising ID follows the shared PrivacyState COPPA status.
 */
package droom.daro.mediation.sdk.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import droom.daro.core.consent.CoppaStatus
import droom.daro.mediation.sdk.privacy.PrivacyState
import java.util.Locale

/**
 * 디바이스 정보 수집 유틸리티
 */
object DeviceInfo {

    /**
     * ANDROID_ID 반환
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * 광고 ID 반환
     */
    fun getAdvertisingId(context: Context): String {
        // Child-flagged users get an empty ID without querying Play services. A null id or any
        // exception also yields an empty string, including a call from the main thread, where the
        // client throws.
        return if (PrivacyState.coppaStatus == CoppaStatus.CHILD) {
            ""
        } else {
            try {
                AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
            } catch (e: Exception) {
                ""
            }
        }

    }

    /**
     * SIM 국가 코드 반환
     */
    fun getCountryCode(context: Context): String {
        // Falls back from SIM country to network country to the default locale's country, then
        // uppercases the result; for example SIM "kr" gives "KR".
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var countryCode = telephonyManager.simCountryIso

        if (countryCode.isEmpty()) {
            countryCode = telephonyManager.networkCountryIso
        }

        if (countryCode.isEmpty()) {
            countryCode = Locale.getDefault().country
        }

        return countryCode.uppercase()
    }
}
