package droom.daro.mediation.sdk.adinfo

import droom.daro.core.model.DaroMediationType
import droom.daro.core.routing.RoutingPolicy

/**
 * Configuration information for a single Daro ad unit.
 *
 * This class contains the mapping between Daro ad units and their corresponding
 * ad unit IDs from various mediation networks.
 *
 * @property mediationAdUnitIds Map of mediation types to their ad unit IDs
 * @property routingPolicy Routing policy
 * @property refreshInterval Refresh interval (optional)
 */
data class AdUnitInfo(
    val mediationAdUnitIds: Map<DaroMediationType, String>,
    val routingPolicy: RoutingPolicy,
    val refreshInterval: Int?
)
