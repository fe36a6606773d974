package droom.daro.core.model

/**
 * What an ad was loaded for: the Daro ad unit, the mediation that served it and its ad unit there.
 */
data class DaroAdInfo(
    val adUnitId: String,
    val mediation: String,
    val mediationAdUnitId: String,
) {
    companion object {
        @JvmField
        val EMPTY = DaroAdInfo("", "", "")
    }
}

class DaroAdDisplayFailError(val message: String)

abstract class DaroAdLoadError {
    abstract val code: Int
    abstract val message: String
    abstract val networkName: String?
    abstract val latency: Int
}

data class DaroError(val code: Int, val errorCode: DaroErrorCode, val message: String) {
    /**
     * Code 1001 with INVALID_AD_UNIT_IDENTIFIER and message "x" gives
     * "[INVALID_AD_UNIT_IDENTIFIER(1001)] x". The printed code is the code field, not
     * errorCode.code.
     */
    val errorMessage: String get() = "[${errorCode.name}($code)] $message"
}

enum class DaroErrorCode(val code: Int) {
    INVALID_AD_UNIT_IDENTIFIER(1001),
    AD_LOAD_FAILED(1002),
}

/**
 * serverName is the key of the server's routing weights and the mediation field of DaroAdInfo.
 */
enum class DaroMediationType(val serverName: String) {
    ADMOB("admob"),
}

enum class DaroNativeAdChoicePlacement {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT,
}
