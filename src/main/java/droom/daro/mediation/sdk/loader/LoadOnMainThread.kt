/*
 * Suspends the caller until loadAdOnceInternal returns, then resumes on the caller's original
 * dispatcher.
 */
package droom.daro.mediation.sdk.loader

import droom.daro.loader.DaroAdLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [DaroAdLoader.loadAdOnceInternal]을 메인 스레드에서 실행한다.
 */
internal suspend fun loadOnMainThread(loader: DaroAdLoader<*, *, *>) {
    withContext(Dispatchers.Main) {
        loader.loadAdOnceInternal()
    }
}
