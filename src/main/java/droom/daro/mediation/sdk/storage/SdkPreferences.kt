/*
 * Stores the fee rate and the mediation weights in a private shared preferences file, with the
 * weights kept as JSON text. On Android N and later the file lives in device protected storage.
 * That storage can be read before the user first unlocks the device. Any copy of the file in
 * ordinary storage is moved there each time this class is constructed.
 */
package droom.daro.mediation.sdk.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import droom.daro.DaroCoreSDK
import droom.daro.core.data.network.model.MediationWeightsDto
import droom.daro.mediation.sdk.util.JsonHolder
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal class SdkPreferences(context: Context) {
    private val preferences: SharedPreferences = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            context.applicationContext.createDeviceProtectedStorageContext().apply {
                moveSharedPreferencesFrom(context, NAME)
            }.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        }

        else -> {
            context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        }
    }

    fun getFeeRate(): Float {
        // Without a stored value the rate is the default fee rate.
        return preferences.getFloat("fee_rate", DaroCoreSDK.MarginConfig.DEFAULT_FEE_RATE)
    }

    fun setFeeRate(rate: Float) {
        preferences.edit {
            putFloat("fee_rate", rate)
        }
    }

    fun getMediationWeights(): MediationWeightsDto? {
        val raw = preferences.getString("mediation_weights", null) ?: return null
        // Stored text that fails to decode gives null instead of an exception, the same as when no
        // weights were ever saved.
        return runCatching {
            JsonHolder.json.decodeFromString<MediationWeightsDto>(raw)
        }.getOrNull()
    }

    fun setMediationWeights(weights: MediationWeightsDto?) {
        preferences.edit {
            // Passing null removes the key, so the next getMediationWeights returns null.
            if (weights == null) {
                remove("mediation_weights")
            } else {
                putString("mediation_weights", JsonHolder.json.encodeToString(weights))
            }
        }
    }

    companion object {
        private const val NAME = "DARO_SDK_PREF"
    }
}
