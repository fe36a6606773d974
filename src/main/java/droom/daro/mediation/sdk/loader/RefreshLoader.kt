/*
 * Adapts a loader into a plain function value whose invocation calls refresh.
 */
package droom.daro.mediation.sdk.loader

import droom.daro.loader.DaroAdLoader

class RefreshLoader (private val loader: DaroAdLoader<*, *, *>): () -> Unit {
    override fun invoke() {
        loader.refresh()
    }
}
