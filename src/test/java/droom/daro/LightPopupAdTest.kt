/*
 * Robolectric tests of the light popup: a native ad for the popup unit, shown as a dialog with a
 * close view, a call to action and an 8-second self-dismiss. loadPopup loads it and attaches the
 * recording listener and the paid listener. Each test then drives the dialog through Robolectric's
 * clock and checks the order of callbacks, the paid values and the events the server receives.
 */
package droom.daro

import android.app.Activity
import android.view.View
import droom.daro.TestHost.app
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.listener.DaroLightPopupAdListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroLightPopupAd
import droom.daro.loader.DaroLightPopupAdLoader
import droom.daro.sdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LightPopupAdTest {
    private val server = TestHost.server()
    private val calls = mutableListOf<String>()
    private val paid = mutableListOf<Int>()
    private lateinit var activity: Activity

    private val listener = object : DaroLightPopupAdListener {
        override fun onShown(adInfo: DaroAdInfo) { calls += "shown" }
        override fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError) { calls += "failed to show" }
        override fun onDismiss(adInfo: DaroAdInfo) { calls += "dismissed" }
        override fun onAdClicked(adInfo: DaroAdInfo) { calls += "clicked" }
        override fun onAdImpression(adInfo: DaroAdInfo) { calls += "impression" }
    }

    @Before
    fun setUp() {
        TestHost.reset()
        TestHost.init(server)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    private fun loadPopup(): DaroLightPopupAd {
        var popup: DaroLightPopupAd? = null
        DaroLightPopupAdLoader(app, DaroNativeAdUnit("popup-unit")).apply {
            setListener(object : DaroAdLoadListener<DaroLightPopupAd> {
                // Keeps only the first ad, so a repeated success callback cannot replace it; a
                // failure ends the test.
                override fun onAdLoadSuccess(ad: DaroLightPopupAd, adInfo: DaroAdInfo) { popup = popup ?: ad }
                override fun onAdLoadFail(err: DaroAdLoadError) = throw AssertionError(err.message)
            })
            loadAd()
        }
        TestHost.waitUntil { popup != null }
        return popup!!.apply {
            setListener(listener)
            setPaidEventListener { value, _, _ -> paid += value }
        }
    }

    @Test
    fun `the close view dismisses once, and clicks, impressions and paid events reach app and server`() {
        loadPopup().show(activity)
        // Lets the show complete before the dialog is looked up.
        TestHost.idle(100)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.daro_ad_call_to_action)!!.performClick()
        // Both the call to action and the close view are clicked before the clock reaches the
        // 8-second timer.
        dialog.findViewById<View>(R.id.daro_ad_close)!!.performClick()
        // 9,000 ms more also passes the 8,000 ms self-dismiss, yet dismissed is recorded only
        // once.
        TestHost.idle(9000)

        assertFalse(dialog.isShowing)
        assertEquals(listOf("impression", "shown", "clicked", "dismissed"), calls)
        assertEquals(listOf(700), paid)
        TestHost.waitUntil { server.events.size == 2 }
        // Extracts each event's name from the JSON the server received; only impression and click
        // arrive.
        assertEquals(listOf("impression", "click"), server.events.map { Regex("\"event\":\"(\\w+)\"").find(it)!!.groupValues[1] })
    }

    @Test
    fun `the popup dismisses itself 8 s after showing`() {
        loadPopup().show(activity)
        // 7,900 ms is just short of the 8,000 ms self-dismiss, so only impression and shown have
        // fired.
        TestHost.idle(7900)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("impression", "shown"), calls)

        // 200 ms more brings the total to 8,100 ms, past the limit.
        TestHost.idle(200)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("impression", "shown", "dismissed"), calls)
    }

    @Test
    fun `a show that throws is reported as failed`() {
        val popup = loadPopup()
        popup.show(activity)
        // The second show, made right after the first, is reported as failed before idle lets the
        // first show's impression and shown fire.
        popup.show(activity)
        TestHost.idle()

        assertEquals(listOf("failed to show", "impression", "shown"), calls)
    }
}
