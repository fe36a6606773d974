/*
 * Keeps at most one app open ad in currentAd and shows it on request, reporting each refusal
 * through the display listener. Construction registers a process lifecycle observer, feeds each
 * state it emits to a logger and a foreground preloader, and starts a first warmUp. All work runs
 * as coroutines on the main thread in one scope with a SupervisorJob, so one failing job does not
 * cancel the others. destroy cancels them all. show gives the ad a proxy listener that sets
 * isShowing and clears currentAd.
 */
package droom.daro.mediation.sdk.appopen

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import droom.daro.core.adunit.DaroAppOpenAdUnit
import droom.daro.core.listener.DaroAppOpenAdListener
import droom.daro.core.listener.DaroAppOpenAdLoaderListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.mediation.sdk.lifecycle.AppLifecycleObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class AppOpenAdManager(
    internal val application: Application,
    internal val adUnit: DaroAppOpenAdUnit,
) {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val loadMutex: Mutex = Mutex()
    var currentAd: AppOpenAdHolder? = null
    var loadJob: Job? = null
    var isShowing: Boolean = false
    var isLoading: Boolean = false
    val autoPreload: Boolean = true
    val lifecycleObserver: AppLifecycleObserver = AppLifecycleObserver()

    var loaderListener: DaroAppOpenAdLoaderListener? = null
    var listener: DaroAppOpenAdListener? = null

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        // The collection never finishes by itself; it stops only when destroy cancels the scope.
        scope.launch {
            lifecycleObserver.states.collect { state ->
                AppLifecycleLogger().log(state)
                // A new logger and a new preloader are created for every emitted state.
                AppForegroundPreloader(this@AppOpenAdManager).onStateChanged(state)
            }
        }
        scope.launch { warmUp() }
    }

    /** Preloads an ad unless a valid one is held. */
    suspend fun warmUp() {
        AdPreloader(this).preload()
    }

    fun loadAd() {
        scope.launch { warmUp() }
    }

    /**
     * Returns false when nothing is held, and also when the held ad reports that it has expired.
     */
    fun isAdAvailable(): Boolean = currentAd?.isExpired() == false

    fun showIfAvailable(activity: Activity): Boolean = show(activity)

    fun isShowingAd(): Boolean = isShowing

    fun setAppOpenAdLoaderListener(listener: DaroAppOpenAdLoaderListener) {
        loaderListener = listener
    }

    fun setAppOpenAdListener(listener: DaroAppOpenAdListener) {
        this.listener = listener
    }

    /** Stops loading and following the process lifecycle, and releases the held ad. */
    fun destroy() {
        isLoading = false
        // After cancellation, coroutines launched later by loadAd or the dismissal preload are
        // cancelled before their bodies run.
        scope.cancel()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        currentAd?.ad?.destroy()
        currentAd = null
    }

    fun resetShowing() {
        isShowing = false
    }

    fun show(activity: Activity): Boolean {
        if (isShowing) {
            listener?.onFailedToShow(
                currentAd?.ad?.getAdInfo() ?: DaroAdInfo.EMPTY,
                DaroAdDisplayFailError("Ad is already showing")
            )
            return false
        }
        val adHolder = currentAd
        // An expired ad is refused here but stays in currentAd; show does not destroy or replace
        // it.
        if (adHolder == null || adHolder.isExpired()) {
            listener?.onFailedToShow(
                adHolder?.ad?.getAdInfo() ?: DaroAdInfo.EMPTY,
                DaroAdDisplayFailError("No ad available")
            )
            return false
        }
        // The proxy is built for this exact ad, so its dismissal check compares against the ad
        // being shown.
        adHolder.ad.setListener(AppOpenAdListenerProxy(this, adHolder.ad))
        adHolder.ad.show(activity)

        // true only means show was requested; whether it was shown, failed or was dismissed
        // arrives later through the listener.
        return true
    }
}
