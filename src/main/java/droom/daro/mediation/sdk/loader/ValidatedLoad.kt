/*
 * Looks up the loader's ad unit by key and calls tryLoad only when the repository returns a
 * non-null result. Otherwise it reports a load failure through onAdLoadFail without attempting a
 * load.
 */
package droom.daro.mediation.sdk.loader

import droom.daro.DaroCoreSDK
import droom.daro.core.model.DaroError
import droom.daro.core.model.DaroErrorCode
import droom.daro.loader.DaroDefaultAdLoader
import droom.daro.mediation.sdk.adinfo.MediationAdLoadError

internal suspend fun validatedLoad(loader: DaroDefaultAdLoader<*, *, *>) {
    DaroCoreSDK.adUnitRepository.fetchAdUnit(loader.adUnit.key)?.let {
        loader.tryLoad()
    } ?: run {
        val errorCode = DaroErrorCode.INVALID_AD_UNIT_IDENTIFIER
        val message = "AdUnit is not valid"
        // The failure carries code -1, no network name and zero latency; its DaroError holds
        // INVALID_AD_UNIT_IDENTIFIER's code.
        loader.onAdLoadFail(
            MediationAdLoadError(
                code = -1,
                message = message,
                networkName = null,
                latency = 0,
                daroError = DaroError(
                    code = errorCode.code,
                    errorCode = errorCode,
                    message = message
                )
            )
        )
    }
}
