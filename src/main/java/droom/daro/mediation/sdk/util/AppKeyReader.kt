/*
 * Reads the DARO_APP_KEY string from the app's manifest meta-data, returning an empty string when
 * meta-data or key is absent.
 */
package droom.daro.mediation.sdk.util

import android.app.Application
import android.content.pm.PackageManager

object AppKeyReader {
    fun getAppKey(application: Application): String {
        val packageName = application.packageName
        val appInfo = application.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val metaData = appInfo.metaData
        return metaData?.getString("DARO_APP_KEY") ?: ""
    }
}
