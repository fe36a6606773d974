/*
 * Writes debug-level logcat messages under the fixed SDK tag or a caller's tag, such as an
 * adapter's logName.
 */
package droom.daro.mediation.sdk.logging

import android.util.Log

internal object DaroLogger {
    private const val TAG = "DARO SDK"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
