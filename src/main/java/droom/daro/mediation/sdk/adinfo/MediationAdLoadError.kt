/*
 * Ad load error that carries a code, a message, an optional network name and a latency, plus an
 * attached DaroError.
 */
package droom.daro.mediation.sdk.adinfo

import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroError

internal class MediationAdLoadError(
    override val code: Int,
    override val message: String,
    override val networkName: String?,
    override val latency: Int,
    val daroError: DaroError
) : DaroAdLoadError()
