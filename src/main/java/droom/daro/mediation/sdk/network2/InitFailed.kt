package droom.daro.mediation.sdk.network2

/**
 * Result indicating initialization failure.
 *
 * @property message Descriptive message of the initialization failure
 */
data class InitFailed(val message: String) : InitResult {
    /**
     * Prints only the message, for example Failed(message=x).
     */
    override fun toString(): String = "Failed(message=$message)"
}
