/*
 * Robolectric tests of the app open manager against the local test server. Each test records every
 * loader and display callback in calls, so one assertion checks both which events fired and their
 * order. Managers are built through the public builder and destroyed after each test; one test
 * builds the internal manager directly to plant an expired ad. Foregrounding is simulated by
 * creating or restarting an Activity, which the manager answers with a load when it has no ad.
 */
package droom.daro

import android.app.Activity
import droom.daro.TestHost.app
import droom.daro.core.adunit.DaroAppOpenAdUnit
import droom.daro.core.listener.DaroAppOpenAdListener
import droom.daro.core.listener.DaroAppOpenAdLoaderListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroAppOpenAd
import droom.daro.core.model.DaroErrorCode
import droom.daro.m.appopen.DaroAppOpenAdManager
import droom.daro.mediation.sdk.adinfo.MediationAdLoadError
import droom.daro.mediation.sdk.appopen.AppOpenAdHolder
import droom.daro.mediation.sdk.appopen.AppOpenAdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {
    private val server = TestHost.server()
    private val calls = mutableListOf<String>()
    private var loadError: DaroAdLoadError? = null
    private var loadedAd: DaroAppOpenAd? = null

    private val loaderListener = object : DaroAppOpenAdLoaderListener {
        override fun onAdLoadSuccess(ad: DaroAppOpenAd, adInfo: DaroAdInfo) {
            loadedAd = ad
            calls += "loaded ${adInfo.adUnitId}"
        }

        override fun onAdLoadFail(err: DaroAdLoadError) {
            loadError = err
            calls += "load failed"
        }
    }

    private val listener = object : DaroAppOpenAdListener {
        override fun onShown(adInfo: DaroAdInfo) { calls += "shown" }
        override fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError) { calls += "failed: ${error.message}" }
        override fun onDismiss(adInfo: DaroAdInfo) { calls += "dismissed" }
        override fun onAdClicked(adInfo: DaroAdInfo) { calls += "clicked" }
        override fun onAdImpression(adInfo: DaroAdInfo) { calls += "impression" }
    }

    @Before
    fun setUp() {
        TestHost.reset()
        TestHost.init(server)
    }

    /**
     * Every manager built by manager() is kept here so tearDown can destroy it; the expired-ad
     * test destroys its own.
     */
    private val managers = mutableListOf<DaroAppOpenAdManager>()

    @After
    fun tearDown() {
        managers.forEach { it.destroy() }
        server.stop()
    }

    private fun manager(unit: String) = DaroAppOpenAdManager.Builder(app)
        .setAdUnit(DaroAppOpenAdUnit(unit))
        .setAppOpenAdLoaderListener(loaderListener)
        .setAppOpenAdListener(listener)
        .build()
        .also { managers += it }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun `build without an ad unit throws`() {
        assertThrows(IllegalArgumentException::class.java) { DaroAppOpenAdManager.Builder(app).build() }
    }

    @Test
    fun `an ad is warmed up, shown once, dismissed, and the next one preloaded`() {
        val manager = manager("app-open-unit")
        // The manager starts loading as soon as it is built; no explicit load call is needed.
        TestHost.waitUntil { manager.isAdAvailable() }
        val first = loadedAd

        assertTrue(manager.showIfAvailable(activity()))
        TestHost.idle()
        assertTrue(manager.isShowingAd())
        // A second show while the first is up returns false and is reported as "Ad is already
        // showing".
        assertFalse(manager.showIfAvailable(activity()))
        ShadowDialog.getLatestDialog().dismiss()
        TestHost.idle()

        assertFalse(manager.isShowingAd())
        // Identity check: the wait ends only when a different ad object, the preloaded successor,
        // is available.
        TestHost.waitUntil { manager.isAdAvailable() && loadedAd !== first }
        assertEquals(
            listOf("loaded app-open-unit", "shown", "impression", "failed: Ad is already showing", "dismissed", "loaded app-open-unit"),
            calls
        )
        // The impression is also sent to the server asynchronously, so the test waits for it
        // instead of asserting at once.
        TestHost.waitUntil { server.events.any { "\"impression\"" in it } }
    }

    @Test
    fun `coming to the foreground while a load waits for init does not restart it`() {
        // Undoes the init from setUp so that the manager's first load has to wait for init.
        TestHost.reset()
        val manager = manager("app-open-unit")
        TestHost.idle()
        // Creating an activity brings the app to the foreground while that load is still waiting.
        activity()
        TestHost.init(server)
        TestHost.waitUntil { manager.isAdAvailable() }
        TestHost.idle()
        // Exactly one load attempt is logged, so the foreground event did not start a second one.
        assertEquals(1, ShadowLog.getLogsForTag("AppOpenAdManager").count { it.msg == "Loading app open ad..." })
        assertEquals(listOf("loaded app-open-unit"), calls)
    }

    @Test
    fun `an unknown ad unit fails to load and nothing is shown`() {
        val manager = manager("unknown-unit")
        TestHost.waitUntil { loadError != null }
        val error = loadError as MediationAdLoadError
        // The unknown unit yields code -1 with INVALID_AD_UNIT_IDENTIFIER rather than a network
        // error.
        assertEquals(-1, error.code)
        assertEquals(DaroErrorCode.INVALID_AD_UNIT_IDENTIFIER, error.daroError.errorCode)

        assertFalse(manager.showIfAvailable(activity()))
        // Coming to the foreground without an ad tries again.
        assertEquals(listOf("load failed", "load failed", "failed: No ad available"), calls)
    }

    @Test
    fun `an expired ad is not shown, and coming to the foreground loads a fresh one`() {
        // Built directly instead of through the builder so the test can assign currentAd.
        val manager = AppOpenAdManager(app, DaroAppOpenAdUnit("app-open-unit"))
        manager.setAppOpenAdLoaderListener(loaderListener)
        manager.setAppOpenAdListener(listener)
        TestHost.waitUntil { manager.isAdAvailable() }
        val stale = loadedAd!!
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Worked number: EXPIRY_MILLIS is 14,400,000 ms, so a load time 14,400,001 ms ago is past
        // the limit and isExpired is true.
        manager.currentAd = AppOpenAdHolder(stale, System.currentTimeMillis() - AppOpenAdHolder.EXPIRY_MILLIS - 1)

        assertFalse(manager.isAdAvailable())
        assertFalse(manager.showIfAvailable(activity.get()))
        // Stop then start moves the app to the background and back, which triggers the fresh load.
        activity.stop()
        activity.start()
        TestHost.waitUntil { manager.isAdAvailable() && loadedAd !== stale }
        manager.destroy()
        assertEquals(listOf("loaded app-open-unit", "failed: No ad available", "loaded app-open-unit"), calls)
    }
}
