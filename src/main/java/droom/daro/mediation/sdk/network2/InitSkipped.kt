package droom.daro.mediation.sdk.network2

/**
 * Result indicating that initialization was skipped.
 *
 * @property reason Reason why initialization was skipped
 */
data class InitSkipped(val reason: String) : InitResult {
    /**
     * Prints only the reason, for example Skipped(reason=x).
     */
    override fun toString(): String = "Skipped(reason=$reason)"
}
