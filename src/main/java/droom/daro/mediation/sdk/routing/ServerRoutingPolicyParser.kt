package droom.daro.mediation.sdk.routing

import droom.daro.core.model.DaroMediationType
import droom.daro.core.routing.RoutingPolicy

internal object ServerRoutingPolicyParser {

	/**
	 * Parses a server-supplied weight map into a [RoutingPolicy].
	 *
	 * Unknown names and non-finite or non-positive weights are skipped; returns null
	 * when nothing remains.
	 */
	fun parseRoutingPolicy(weights: Map<String, Number>?): RoutingPolicy? {
		val parsed =
			weights.orEmpty().mapNotNull { (name, weight) ->
				val w = weight.toDouble()
				// A name that matches no serverName, or a weight that is NaN, infinite, zero or
				// negative, maps to null and is dropped. For example, {"a": 2, "b": -1} keeps only
				// "a" when it is known.
				val mediation =
					DaroMediationType.entries.firstOrNull { it.serverName == name }
						?.takeIf { w.isFinite() && w > 0.0 }
				mediation?.to(w)
			}.toMap()
		// An empty result returns null instead of an empty policy.
		return parsed.takeIf { it.isNotEmpty() }?.let(::RoutingPolicy)
	}
}
