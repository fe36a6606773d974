/*
 * Shared fixtures for the Robolectric tests: the local config server built from the apps.json test
 * resource, an SDK started against it, and control of the main looper. reset puts the static state
 * of DaroCoreSDK, the counters and the ad SDKs' privacy settings back to their starting values, so
 * a following init behaves as in a new process.
 */
package droom.daro

import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import droom.daro.core.consent.CoppaStatus
import droom.daro.mediation.sdk.counters.CounterHolder
import droom.daro.mediation.sdk.privacy.PrivacyState
import droom.daro.sdk.Daro
import droom.daro.server.ConfigServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The host app's part in the tests: the config server stand-in, a started SDK, a fresh state. */
object TestHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun server(): ConfigServer = ConfigServer(File(javaClass.getResource("/apps.json")!!.toURI())).start()

    /** The SDK as a new process finds it; the app's files stay. */
    fun reset() {
        // The cache's database is closed before its reference is dropped; the database files stay
        // on disk.
        DaroCoreSDK.cache?.getDatabase()?.close()
        // A fixed ANDROID_ID gives the same device identity after every reset.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "host-android-id")
        DaroCoreSDK.initialized.value = false
        DaroCoreSDK.cache = null
        DaroCoreSDK.registeredMediations.clear()
        DaroCoreSDK.adUnitInfos.clear()
        DaroCoreSDK.userId = null
        CounterHolder.counters = null
        PrivacyState.coppaStatus = CoppaStatus.UNKNOWN
        MolocoPrivacy.setPrivacy(MolocoPrivacy.PrivacySettings())
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
    }

    /**
     * runBlocking holds the test thread until initAsync returns; by default the SDK is pointed at
     * the local server's URL.
     */
    fun init(server: ConfigServer, config: SDKConfig = SDKConfig(server.url)) = runBlocking {
        Daro.initAsync(app, config)
    }

    fun setAppKey(key: String?) {
        // Edits the metadata that Robolectric's package manager serves; a null key removes the
        // entry, and the check confirms the package manager now returns the new value.
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        if (key == null) metaData.remove("DARO_APP_KEY") else metaData.putString("DARO_APP_KEY", key)
        check(app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData?.getString("DARO_APP_KEY") == key)
    }

    /**
     * Moves the main looper's clock on by millis and runs the tasks that come due; 0 runs only
     * those already due.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until [condition] holds, while other threads (HTTP, IO) go on. */
    fun waitUntil(condition: () -> Boolean) {
        // 500 rounds with a 10 ms sleep give the other threads roughly 5 seconds before the test
        // fails.
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met in time")
    }
}
