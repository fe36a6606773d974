/*
 * Picks a routing policy. With two or more mediations it uses the supplied builder keyed by
 * flagMediation. Otherwise every mediation gets weight 1.0, so a single mediation A yields {A:
 * 1.0} and an empty set yields an empty policy.
 */
package droom.daro.mediation.sdk.routing

import droom.daro.core.model.DaroMediationType
import droom.daro.core.routing.RoutingPolicy

internal object RoutingPolicyFactory {
    fun createRoutingPolicy(
        mediations: Set<DaroMediationType>,
        flagMediation: DaroMediationType,
        routingPolicy: (flag: DaroMediationType) -> RoutingPolicy
    ): RoutingPolicy {

        return if (mediations.size >= 2) {
            routingPolicy(flagMediation)
        } else {
            mediations.associateWith { 1.0 }.let { RoutingPolicy(it) }
        }
    }
}
