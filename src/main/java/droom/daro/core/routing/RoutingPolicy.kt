package droom.daro.core.routing

import droom.daro.core.model.DaroMediationType
import droom.daro.mediation.sdk.routing.ServerRoutingPolicyParser

/**
 * Relative weights of the mediations an ad unit may be routed to.
 */
data class RoutingPolicy(val weights: Map<DaroMediationType, Double>) {
    companion object {
        /** The policy of the server's weights, or null when none is usable. */
        fun fromWeights(weights: Map<String, Number>?): RoutingPolicy? =
            ServerRoutingPolicyParser.parseRoutingPolicy(weights)
    }
}
