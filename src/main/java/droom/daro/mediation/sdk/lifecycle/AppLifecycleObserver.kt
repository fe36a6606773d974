/*
 * Registered as a lifecycle observer, it emits FOREGROUND on each start and BACKGROUND on each
 * stop to every collector of states.
 */
package droom.daro.mediation.sdk.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

enum class AppLifecycleState { FOREGROUND, BACKGROUND }

/**
 * Turns the process lifecycle into foreground and background states.
 */
class AppLifecycleObserver : DefaultLifecycleObserver {
    /**
     * No replay, so a state emitted with no collector is lost; the 16-slot buffer lets tryEmit
     * succeed without suspending while collectors lag.
     */
    private val mutableStates = MutableSharedFlow<AppLifecycleState>(extraBufferCapacity = 16)
    val states: SharedFlow<AppLifecycleState> = mutableStates

    override fun onStart(owner: LifecycleOwner) {
        mutableStates.tryEmit(AppLifecycleState.FOREGROUND)
    }

    override fun onStop(owner: LifecycleOwner) {
        mutableStates.tryEmit(AppLifecycleState.BACKGROUND)
    }
}
