/*
 * Bridges the AdMob initialization callback to the coroutine suspended in AdmobManager.initialize.
 * On completion it applies the configured mute flag and resumes that coroutine with success or
 * failure.
 */
package droom.daro.mediation.sdk.network2

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

import droom.daro.SDKConfig

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resume

internal class InitCompleteListener(
    private val continuation: CancellableContinuation<InitResult>,
    private val config: SDKConfig
) : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        // Does nothing if the coroutine was cancelled or already resumed, since resuming it twice
        // would throw.
        if (continuation.isActive) {
            AdmobManager.appMuted = config.setAppMuted
            MobileAds.setAppMuted(AdmobManager.appMuted)

            // Check if Google Mobile Ads was successfully initialized
            val mobileAdsStatus = MobileAds.getInitializationStatus()
            // Success only requires an entry under the MobileAds class name. The state's value is
            // not checked, so only a missing map or key gives InitFailed.
            val mobileAdsState =
                mobileAdsStatus?.adapterStatusMap?.get(MobileAds::class.java.name)?.initializationState

            if (mobileAdsState != null) {
                continuation.resume(InitSuccess)
            } else {
                continuation.resume(InitFailed("MobileAds initialization status not available"))
            }
        }
    }
}
