/*
 * Waits for core SDK initialization, then fetches the loader's ad unit, builds its internal single
 * loader and only then sets loadingState to true, so anything reacting to that flag finds the
 * loader assigned.
 */
package droom.daro.mediation.sdk.loader

import droom.daro.DaroCoreSDK
import droom.daro.core.adunit.DaroDefaultAdUnit
import droom.daro.loader.DaroDefaultAdLoader

internal suspend fun <T : DaroDefaultAdUnit> initSdkAndLoad(loader: DaroDefaultAdLoader<T, *, *>) {
    DaroCoreSDK.runAfterInitialized {
        DaroCoreSDK.adUnitRepository.fetchAdUnit(loader.adUnit.key)
        loader.internalSingleAdLoader = loader.buildInternalSingleLoader(loader.context, loader.adUnit)
        loader.loadingState.value = true
    }
}
