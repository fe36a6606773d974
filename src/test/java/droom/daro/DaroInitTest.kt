/*
 * Robolectric tests of Daro.init against the local test server and the on-device stores it fills.
 * They cover a first start that applies the server's configuration, restarts that keep a cached
 * configuration when the server refuses the key or is gone, and a start with no app key and
 * nothing cached.
 */
package droom.daro

import com.google.android.gms.ads.MobileAds
import droom.daro.TestHost.app
import droom.daro.core.model.DaroMediationType
import droom.daro.core.routing.RoutingPolicy
import droom.daro.mediation.sdk.network2.AdmobManager
import droom.daro.mediation.sdk.storage.SdkPreferences
import droom.daro.mediation.sdk.util.AppKeyReader
import droom.daro.sdk.BuildConfig
import droom.daro.sdk.Daro
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DaroInitTest {
    private val server = TestHost.server()
    /**
     * The four ad unit keys that the test server's configuration holds.
     */
    private val unitKeys = setOf("app-open-unit", "app-open-sdk-key", "popup-unit", "unfilled-unit")

    @Before
    fun setUp() = TestHost.reset()

    @After
    fun tearDown() = server.stop()

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun `init stores the server's config, starts the networks and runs waiting blocks`() {
        var ranAfterInit = false
        // Registered from a background thread before init, so the block has to wait and run once
        // init completes.
        GlobalScope.launch(Dispatchers.IO) { DaroCoreSDK.runAfterInitialized { ranAfterInit = true } }

        Daro.init(app, SDKConfig(server.url, testDeviceAdvertisingIds = listOf("device-1"), setAppMuted = true))
        // Init also starts the Google SDK, whose initialization status becomes non-null.
        TestHost.waitUntil { ranAfterInit && MobileAds.getInitializationStatus() != null }

        val cache = DaroCoreSDK.cache!!
        assertEquals(unitKeys, cache.adUnits.keys)
        assertEquals(3, cache.getDatabase().adUnitInfoEntityDao().getAll().size)
        assertEquals(0.3f, SdkPreferences(app).getFeeRate())
        // The stored weights keep the "unknown" entry, while the routing policy below holds only
        // the ADMOB weight.
        assertEquals(mapOf("admob" to 2.0, "unknown" to 1.0), SdkPreferences(app).getMediationWeights()!!.weights)
        assertEquals(RoutingPolicy(mapOf(DaroMediationType.ADMOB to 2.0)), cache.routingPolicy)
        assertEquals("test-app-key", server.initCalls.single().appKey)
        assertEquals(BuildConfig.SDK_VERSION, server.initCalls.single().sdkVersion)
        assertEquals(listOf("device-1"), MobileAds.getRequestConfiguration().testDeviceIds)
        assertTrue(MobileAds.isAppMuted && AdmobManager.appMuted)
        assertTrue(ShadowLog.getLogs().any { it.msg == "AdmobManager initialized: InitSuccess" })
    }

    @Test
    fun `a start without the server or with a refused key keeps the cached config`() {
        TestHost.init(server)
        // The second start sends a key the server refuses; the cached configuration must survive
        // that.
        TestHost.setAppKey("unknown-app-key")
        TestHost.reset()
        TestHost.init(server)

        assertEquals("unknown-app-key", server.initCalls.last().appKey)
        assertEquals(unitKeys, DaroCoreSDK.cache!!.adUnits.keys)
        // Initialized is still true on the refused start.
        assertTrue(DaroCoreSDK.initialized.value)
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("Config request failed, cached config kept") })

        // With the server stopped, the third start has only local storage; initCalls stays at 2
        // because its request never reached the server.
        server.stop()
        TestHost.reset()
        TestHost.init(server)

        val cache = DaroCoreSDK.cache!!
        assertEquals(unitKeys, cache.adUnits.keys)
        assertEquals(0.3f, cache.feeRate)
        assertEquals(RoutingPolicy(mapOf(DaroMediationType.ADMOB to 2.0)), cache.routingPolicy)
        assertEquals(2, server.initCalls.size)
    }

    @Test
    fun `a manifest without an app key sends the empty key, which the server refuses`() {
        TestHost.setAppKey(null)
        // With no key in the manifest, the reader returns an empty string, not null.
        assertEquals("", AppKeyReader.getAppKey(app))

        TestHost.init(server)

        assertEquals("", server.initCalls.single().appKey)
        // Refused with nothing cached, init leaves no ad units, initialized stays false and unit
        // lookups return null.
        assertTrue(DaroCoreSDK.cache!!.adUnits.isEmpty())
        assertFalse(DaroCoreSDK.initialized.value)
        assertNull(DaroCoreSDK.adUnitRepository.fetchAdUnit("app-open-unit"))
    }
}
