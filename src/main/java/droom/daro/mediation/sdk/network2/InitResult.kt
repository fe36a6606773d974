package droom.daro.mediation.sdk.network2

/**
 * What a network's initialize reports: InitSuccess, InitFailed or InitSkipped.
 */
sealed interface InitResult

/**
 * A data object prints as "InitSuccess", which is what the init log line shows.
 */
data object InitSuccess : InitResult
