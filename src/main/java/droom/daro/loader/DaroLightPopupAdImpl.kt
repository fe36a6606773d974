/*
 * Shows a loaded view ad as a full-screen popup dialog with a transparent background. Clicks and
 * impressions from the view ad go both to the event-log listener and to the caller's listener.
 * show builds the dialog, hooks up a close control that is looked up by its counter id, and
 * schedules an automatic dismissal once the dialog appears. When the dialog is dismissed, that
 * timer is cancelled and onDismiss is reported. The close control and the timer both close the
 * popup through dismissSafely, which moves to the main thread and dismisses only a dialog that is
 * still attached.
 */
package droom.daro.loader

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroLightPopupAdListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroLightPopupAd
import droom.daro.core.model.DaroViewAd
import droom.daro.mediation.sdk.counters.CounterHolder

/**
 * Implementation of DaroLightPopupAd for light popup display.
 * Wraps DaroViewAd with Dialog functionality for showing as a popup overlay with close button.
 */
internal data class DaroLightPopupAdImpl(
    val viewAd: DaroViewAd,
    val adInfo: DaroAdInfo,
    val adListenerForEventLog: DaroAdListener,
) : DaroLightPopupAd() {

    /**
     * Stays null until setListener is called. The callbacks registered in init read it each time
     * they fire, so a listener set later still receives events, and events before then reach only
     * the event-log listener.
     */
    private var listener: DaroLightPopupAdListener? = null

    init {
        viewAd.setListener(object : DaroAdListener {
            override fun onAdClicked(adInfo: DaroAdInfo) {
                adListenerForEventLog.onAdClicked(adInfo)
                listener?.onAdClicked(adInfo)
            }

            override fun onAdImpression(adInfo: DaroAdInfo) {
                adListenerForEventLog.onAdImpression(adInfo)
                listener?.onAdImpression(adInfo)
            }
        })
    }

    override fun show(activity: Activity) {
        try {
            val dialog = Dialog(activity)
            val mainHandler = Handler(Looper.getMainLooper())

            // Posted when the dialog is shown and removed when it is dismissed, so a popup the
            // user closes early is not dismissed a second time.
            val autoDismissRunnable = Runnable {
                if (dialog.isShowing) dismissSafely(dialog)
            }

            val adView = viewAd.view
            dialog.setContentView(adView)


            // The close view is looked up again on every layout change. If the counters are not
            // initialized, a warning is logged and that pass attaches no close handler.
            adView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val limitId = CounterHolder.counters?.limit
                    ?: run {
                        Log.w("DARO SDK", "DaroResources not initialized. Please call Daro.init() first.")
                        return@addOnLayoutChangeListener
                    }

                adView.findViewById<View>(limitId)?.setOnClickListener {
                    dismissSafely(dialog)
                }
            }


            dialog.setOnShowListener {
                listener?.onShown(adInfo)
                // The popup closes itself 8000 ms, that is 8 seconds, after it is shown.
                mainHandler.postDelayed(autoDismissRunnable, 8000)
            }

            dialog.setOnDismissListener {
                mainHandler.removeCallbacks(autoDismissRunnable)
                listener?.onDismiss(adInfo)
            }

            dialog.show()

            // The window is adjusted after show() so the match-parent layout and the transparent
            // background take effect.
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                decorView.setPadding(0, 0, 0, 0)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }

        } catch (e: Exception) {
            // Any exception while building or showing the dialog is reported as a display failure,
            // with an empty message if the exception has none.
            listener?.onFailedToShow(adInfo, DaroAdDisplayFailError(e.message ?: ""))
        }
    }

    override fun setListener(listener: DaroLightPopupAdListener) {
        this.listener = listener
    }

    /**
     * Returns the callback unchanged, so paid values for this ad type are passed on without any
     * fee adjustment.
     */
    override fun buildPaidEventListenerWithFee(
        listener: (value: Int, currencyCode: String, precisionType: Int) -> Unit
    ) = listener

    override fun setPaidEventListenerInternal(
        listener: (value: Int, currencyCode: String, precisionType: Int) -> Unit
    ) {
        viewAd.setPaidEventListener(listener)
    }

    override fun destroy() {
        viewAd.destroy()
    }

    private fun dismissSafely(dialog: Dialog) {
        // Dismissal runs on the main thread; a call from any other thread re-posts itself to the
        // main looper and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { dismissSafely(dialog) }
            return
        }

        // Both checks default to false on error, so a failed token check skips dismissal while a
        // failed owner check still allows it.
        val hasToken = runCatching { dialog.window?.decorView?.windowToken != null }.getOrDefault(false)
        val ownerGone = runCatching {
            val owner = dialog.ownerActivity
            owner != null && (owner.isFinishing || owner.isDestroyed)
        }.getOrDefault(false)

        if (dialog.isShowing && hasToken && !ownerGone) {
            // An IllegalArgumentException from dismissing a window that is no longer attached is
            // swallowed.
            try {
                dialog.dismiss()
            } catch (_: IllegalArgumentException) {
            }
        }
    }
}
