/*
 * Flattens every adapter's network managers in adapter order and drops duplicates by network.
 */
package droom.daro.mediation.sdk.network2

import droom.daro.core.network.DaroAdNetwork
import droom.daro.mediation.sdk.adapter.MediationAdapter

internal object NetworkCollector {
    internal fun collectNetworks(adapters: Collection<MediationAdapter>): List<NetworkManager> {
        val elements = mutableListOf<NetworkManager>()

        adapters.forEach { adapter ->
            elements.addAll(adapter.networks)
        }

        val seen = HashSet<DaroAdNetwork>()
        // HashSet.add returns false for a network already seen, so if two managers report ADMOB,
        // only the first is kept.
        return elements.filter { manager ->
            seen.add(manager.network)
        }
    }
}
