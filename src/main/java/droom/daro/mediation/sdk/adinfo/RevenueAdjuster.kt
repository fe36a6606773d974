package droom.daro.mediation.sdk.adinfo

import droom.daro.DaroCoreSDK

import kotlin.math.roundToInt

/**
 * Deducts the SDK's margin rate from a reported value before passing it on to [callback].
 */
class RevenueAdjuster(
    private val callback: (value: Int, currencyCode: String, precision: Int) -> Unit
) : (Int, String, Int) -> Unit {
    /**
     * The margin rate is read on every call, so a change to marginConfig applies to the next
     * reported value. For example, with rate 0.3 and value 1000 the callback gets 700.
     */
    override fun invoke(value: Int, currencyCode: String, precision: Int) {
        // Float math, then rounded to the nearest Int.
        val adjustedValue = (1f - DaroCoreSDK.marginConfig.marginRate()) * value

        callback.invoke(adjustedValue.roundToInt(), currencyCode, precision)
    }
}
