/*
 * Suspends for delayMs, then runs block in the same coroutine.
 */
package droom.daro.mediation.sdk.loader

import kotlinx.coroutines.delay

internal suspend fun delayedAction(delayMs: Long, block: () -> Unit) {
    delay(delayMs)
    block()
}
