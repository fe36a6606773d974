/*
 * Robolectric tests of the SDK's loading rules, each run against a freshly reset SDK that TestHost
 * initialises from the local config server. Loaders are driven on the main looper, and one shared
 * load listener collects the successes and the last failure for the asserts. Loads finish on other
 * threads, so the tests either poll with TestHost.waitUntil or move the looper clock with
 * TestHost.idle before checking. The last two tests call the routing parser and the revenue
 * adjuster directly, with no loader involved.
 */
package droom.daro

import android.content.Context
import droom.daro.TestHost.app
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroErrorCode
import droom.daro.core.model.DaroLightPopupAd
import droom.daro.core.model.DaroMediationType
import droom.daro.core.model.DaroViewAd
import droom.daro.core.routing.RoutingPolicy
import droom.daro.loader.DaroDefaultAdLoader
import droom.daro.loader.DaroLightPopupAdLoader
import droom.daro.mediation.sdk.adapter.SingleLoader
import droom.daro.mediation.sdk.adinfo.MediationAdLoadError
import droom.daro.mediation.sdk.adinfo.RevenueAdjuster
import droom.daro.mediation.sdk.routing.ServerRoutingPolicyParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingRulesTest {
    private val server = TestHost.server()
    /**
     * Filled by loadListener for every test; failure keeps only the latest error, so a test
     * checking a second failure has to clear it first.
     */
    private val loaded = mutableListOf<DaroAdInfo>()
    private var failure: DaroAdLoadError? = null

    private val loadListener = object : DaroAdLoadListener<DaroAd<*>> {
        override fun onAdLoadSuccess(ad: DaroAd<*>, adInfo: DaroAdInfo) { loaded += adInfo }
        override fun onAdLoadFail(err: DaroAdLoadError) { failure = err }
    }

    /** A banner loader: this module's adapter refuses to build banner loaders. */
    private class BannerLoader(context: Context) :
        DaroDefaultAdLoader<DaroBannerAdUnit, DaroViewAd, DaroAdLoadListener<DaroViewAd>>(context, DaroBannerAdUnit("popup-unit")) {
        override fun toAd(loaded: DaroAd<*>, adInfo: DaroAdInfo) = loaded as DaroViewAd
    }

    /**
     * Loads nothing and only counts load calls, so a test can tell whether this loader was the one
     * used.
     */
    private class CountingSingleLoader(context: Context) : SingleLoader(context, DaroBannerAdUnit("popup-unit"), "id") {
        var loads = 0
        override fun load(adLoader: DaroDefaultAdLoader<*, *, *>, listener: DaroAdListener) { loads++ }
    }

    @Before
    fun setUp() {
        // Reset comes before init, so each test starts from the SDK state a new process would
        // find.
        TestHost.reset()
        TestHost.init(server)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun `a routed load succeeds and reloads after the unit's refresh interval`() {
        DaroLightPopupAdLoader(app, DaroNativeAdUnit("popup-unit")).apply { setListener(loadListener); loadAd() }
        TestHost.waitUntil { loaded.size == 1 }
        assertEquals(DaroAdInfo("popup-unit", "admob", "ca-app-pub-1/native"), loaded.single())
        // The route taken is read back from DaroCoreSDK, which the test expects to name AdMob for
        // this unit.
        assertEquals(DaroMediationType.ADMOB, DaroCoreSDK.lastRouted)

        // The test expects a 30-second refresh: after 29 000 ms of looper time there is still one
        // load, and the next 1 000 ms start the reload, which waitUntil then polls for because it
        // finishes on other threads.
        TestHost.idle(29_000)
        assertEquals(1, loaded.size)
        TestHost.idle(1_000)
        TestHost.waitUntil { loaded.size == 2 }
    }

    @Test
    fun `an unknown unit is invalid and an unfilled one reports the ad SDK's error`() {
        DaroLightPopupAdLoader(app, DaroNativeAdUnit("unknown-unit")).apply { setListener(loadListener); loadAd() }
        TestHost.waitUntil { failure != null }
        (failure as MediationAdLoadError).run {
            // An unknown unit fails with code -1 and the invalid-unit Daro code.
            assertEquals(-1, code)
            assertEquals(DaroErrorCode.INVALID_AD_UNIT_IDENTIFIER, daroError.errorCode)
        }

        // Cleared so that waitUntil waits for the error of the new load, not the one already
        // asserted.
        failure = null
        DaroLightPopupAdLoader(app, DaroNativeAdUnit("unfilled-unit")).apply { setListener(loadListener); loadAd() }
        TestHost.waitUntil { failure != null }
        (failure as MediationAdLoadError).run {
            // Here the code is the ad SDK's own error code 1 with AdMob as the network, while the
            // Daro code is the generic load failure.
            assertEquals(1, code)
            assertEquals("AdMob", networkName)
            assertEquals(DaroErrorCode.AD_LOAD_FAILED, daroError.errorCode)
        }
    }

    @Test
    fun `no route without a registered mediation, and an adapter that throws keeps the previous loader`() {
        val popupLoader = DaroLightPopupAdLoader(app, DaroNativeAdUnit("popup-unit"))
        TestHost.idle()
        // With every registered mediation gone, no route exists, so building the internal loader
        // is expected to give null.
        DaroCoreSDK.registeredMediations.clear()
        assertNull(popupLoader.buildInternalSingleLoader(app, DaroNativeAdUnit("popup-unit")))

        // A new SDK start registers the mediations again before the banner part.
        TestHost.reset()
        TestHost.init(server)
        val banner = BannerLoader(app)
        TestHost.idle()
        // The adapter refuses banner loaders, so none is built.
        assertNull(banner.internalSingleAdLoader)
        val previous = CountingSingleLoader(app)
        // Sets a loader by hand: when building a new one fails, loadAd is expected to load through
        // this previous loader once and keep it in place.
        banner.internalSingleAdLoader = previous
        banner.loadAd()
        TestHost.idle()
        assertEquals(1, previous.loads)
        assertEquals(previous, banner.internalSingleAdLoader)
    }

    @Test
    fun `server weights drop unknown names and non-positive weights`() {
        // A weight of 2 becomes 2.0 for AdMob; the unknown name is dropped.
        assertEquals(
            RoutingPolicy(mapOf(DaroMediationType.ADMOB to 2.0)),
            ServerRoutingPolicyParser.parseRoutingPolicy(mapOf("admob" to 2, "unknown" to 5))
        )
        // AdMob's 0 is dropped and so is the unknown name, so nothing is left and the policy is
        // null; a NaN weight and null weights give null the same way.
        assertNull(ServerRoutingPolicyParser.parseRoutingPolicy(mapOf("admob" to 0, "unknown" to 1)))
        assertNull(ServerRoutingPolicyParser.parseRoutingPolicy(mapOf("admob" to Double.NaN)))
        assertNull(RoutingPolicy.fromWeights(null))
    }

    @Test
    fun `revenue loses the server's fee, or 20 percent before any config`() {
        val reported = mutableListOf<Int>()
        // The adjuster hands each adjusted value to this lambda; currency and the third argument
        // are ignored here.
        val adjuster = RevenueAdjuster { value, _, _ -> reported += value }
        // With the server config loaded, 1000 becomes 700; after reset there is no config, so the
        // 20 percent default gives 800.
        adjuster(1000, "USD", 3)
        TestHost.reset()
        adjuster(1000, "USD", 3)
        assertEquals(listOf(700, 800), reported)
    }
}
