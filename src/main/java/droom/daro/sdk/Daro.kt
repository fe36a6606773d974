/*
 * Public SDK entry object that mostly delegates to DaroCoreSDK. Init, GDPR, CCPA, user ID and
 * debugger calls are forwarded unchanged, while muting and COPPA iterate the registered mediations
 * here. The deprecated grant and reject methods call the status-based setters with a fixed status,
 * so old and new calls behave the same.
 */
package droom.daro.sdk

import android.app.Application
import android.content.Context
import droom.daro.DaroCoreSDK
import droom.daro.SDKConfig
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.CoppaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.model.DaroMediationType
import droom.daro.mediation.sdk.network2.NetworkCollector
import droom.daro.mediation.sdk.privacy.PrivacyState

object Daro: DaroCoreSDK.Bridge {
	@JvmField val SDK_VERSION = "2.0.0-beta05"
	/**
	 * init and initAsync hand the start to DaroCoreSDK.
	 */
	override fun init(application: Application, sdkConfig: SDKConfig) =
		DaroCoreSDK.init(application, sdkConfig)
	override suspend fun initAsync(application: Application, sdkConfig: SDKConfig) =
		DaroCoreSDK.initAsync(application, sdkConfig)

	override fun setAppMuted(isMute: Boolean) {
		// The mute state goes to each mediation in DaroCoreSDK.registeredMediations at the moment
		// of the call.
		DaroCoreSDK.registeredMediations.values.forEach { it.setAppMuted(isMute) }
	}

	@JvmOverloads
	fun setGdpr(context: Context, status: GdprStatus, consentString: String = "") {
		DaroCoreSDK.setGdpr(context, status, consentString)
	}

	@JvmOverloads
	fun setCcpa(context: Context, status: CcpaStatus, consentString: String = "") {
		DaroCoreSDK.setCcpa(context, status, consentString)
	}

	fun setCoppa(context: Context, status: CoppaStatus) {
		// The COPPA status is stored in PrivacyState before the fan-out, so it is recorded even if
		// collectNetworks returns nothing. Then each object built from the registered mediations
		// gets updateCoppa, and MolocoManager, for example, sets ageRestricted from it.
		PrivacyState.coppaStatus = status
		NetworkCollector.collectNetworks(
			adapters = DaroCoreSDK.registeredMediations.values,
		).forEach { it.updateCoppa(context, status) }
	}

	@Deprecated(
		message = "Use setGdpr(context, GdprStatus.OPT_IN, consentString) instead.",
		replaceWith = ReplaceWith("setGdpr(context, GdprStatus.OPT_IN, consentString)",
		                          "droom.daro.core.consent.GdprStatus")
	)
	override fun grantGdpr(context: Context, consentString: String) =
		setGdpr(context, GdprStatus.OPT_IN, consentString)

	@Deprecated(
		message = "Use setGdpr(context, GdprStatus.OPT_OUT, consentString) instead.",
		replaceWith = ReplaceWith("setGdpr(context, GdprStatus.OPT_OUT, consentString)",
		                          "droom.daro.core.consent.GdprStatus")
	)
	override fun rejectGdpr(context: Context, consentString: String) =
		setGdpr(context, GdprStatus.OPT_OUT, consentString)

	@Deprecated(
		message = "Use setCcpa(context, CcpaStatus.OPT_IN, consentString) instead.",
		replaceWith = ReplaceWith("setCcpa(context, CcpaStatus.OPT_IN, consentString)",
		                          "droom.daro.core.consent.CcpaStatus")
	)
	override fun grantCCPA(context: Context, consentString: String) =
		setCcpa(context, CcpaStatus.OPT_IN, consentString)

	@Deprecated(
		message = "Use setCcpa(context, CcpaStatus.OPT_OUT, consentString) instead.",
		replaceWith = ReplaceWith("setCcpa(context, CcpaStatus.OPT_OUT, consentString)",
		                          "droom.daro.core.consent.CcpaStatus")
	)
	override fun rejectCCPA(context: Context, consentString: String) =
		setCcpa(context, CcpaStatus.OPT_OUT, consentString)

	@Deprecated(
		message = "Use setCoppa(context, CoppaStatus.CHILD) instead.",
		replaceWith = ReplaceWith("setCoppa(context, CoppaStatus.CHILD)",
		                          "droom.daro.core.consent.CoppaStatus")
	)
	/**
	 * Granting COPPA maps to CHILD, meaning the user is treated as a child, not that some consent
	 * is given.
	 */
	override fun grantCOPPA(context: Context) =
		setCoppa(context, CoppaStatus.CHILD)

	@Deprecated(
		message = "Use setCoppa(context, CoppaStatus.NOT_CHILD) instead.",
		replaceWith = ReplaceWith("setCoppa(context, CoppaStatus.NOT_CHILD)",
		                          "droom.daro.core.consent.CoppaStatus")
	)
	override fun rejectCOPPA(context: Context) =
		setCoppa(context, CoppaStatus.NOT_CHILD)

	override fun setUserId(context: Context, userId: String) =
		DaroCoreSDK.setUserId(context, userId)

	override fun openDebugger(context: Context) =
		DaroCoreSDK.openDebugger(context)

	/**
	 * This overload opens the debugger for a single mediation type through openMediationDebugger
	 * and is not part of the Bridge overrides.
	 */
	fun openDebugger(context: Context, mediation: DaroMediationType) =
		DaroCoreSDK.openMediationDebugger(context, mediation)
}
