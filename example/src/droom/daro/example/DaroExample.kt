/*
 * Runs a scripted tour of the SDK inside Robolectric and prints each step. It starts a local
 * config server from a JSON file and initializes the SDK against it. It then sets consent, mute
 * and a user id, and loads and shows an app open ad and then a light popup, closing each through
 * its dialog. Loads finish asynchronously, so waitFor keeps running the main looper until a flag
 * set by a listener turns true. At the end it prints the events the server received, destroys the
 * app open manager and stops the server.
 */
package droom.daro.example

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.view.View
import droom.daro.SDKConfig
import droom.daro.core.adunit.DaroAppOpenAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.CoppaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.listener.DaroAppOpenAdListener
import droom.daro.core.listener.DaroAppOpenAdLoaderListener
import droom.daro.core.listener.DaroLightPopupAdListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroAppOpenAd
import droom.daro.core.model.DaroLightPopupAd
import droom.daro.loader.DaroLightPopupAdLoader
import droom.daro.m.appopen.DaroAppOpenAdManager
import droom.daro.sdk.Daro
import droom.daro.sdk.R
import droom.daro.server.ConfigServer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The example app, hosted by Robolectric: it plays what an app does with the SDK and prints it.
 */
@RunWith(RobolectricTestRunner::class)
class DaroExample {
    /**
     * Advances Robolectric's paused main looper by millis and runs every task due by then; with 0
     * it runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls up to 500 times, each round running due main-looper tasks and then sleeping 10 ms, so
     * it gives up after about 5 seconds of sleeping by throwing IllegalStateException with the
     * given name.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        error("gave up waiting for $what")
    }

    /**
     * One object serves both listener types, since both extend the same full-screen callbacks;
     * name prefixes every printed line.
     */
    private fun fullScreenListener(name: String) = object : DaroAppOpenAdListener, DaroLightPopupAdListener {
        override fun onShown(adInfo: DaroAdInfo) = println("$name: shown")
        override fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError) = println("$name: failed to show (${error.message})")
        override fun onDismiss(adInfo: DaroAdInfo) = println("$name: dismissed")
        override fun onAdClicked(adInfo: DaroAdInfo) = println("$name: clicked")
        override fun onAdImpression(adInfo: DaroAdInfo) = println("$name: impression")
    }

    @Test
    fun run() {
        val app: Application = RuntimeEnvironment.getApplication()
        // Gives the simulated device a fixed ANDROID_ID before the SDK starts.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "example-device")
        // Serves the config read from example/apps.json; start() returns the running server, whose
        // url the SDK is pointed at.
        val server = ConfigServer(File("example/apps.json")).start()
        println("Config server stand-in at ${server.url}")

        // runBlocking waits for initAsync, so the config request has completed or failed before
        // any ad is requested.
        runBlocking { Daro.initAsync(app, SDKConfig(server.url)) }
        println("Daro.init done; the server was asked by app key ${server.initCalls.map { it.appKey }}")

        Daro.setGdpr(app, GdprStatus.OPT_IN)
        Daro.setCcpa(app, CcpaStatus.OPT_OUT)
        Daro.setCoppa(app, CoppaStatus.NOT_CHILD)
        Daro.setAppMuted(true)
        Daro.setUserId(app, "example-user")
        println("Consent set (GDPR opt-in, CCPA opt-out, not a child), ads muted, user id set")

        // Set by the load callback and polled by waitFor; a load failure only prints, so waitFor
        // would then time out.
        var appOpenLoaded = false
        val manager = DaroAppOpenAdManager.Builder(app)
            .setAdUnit(DaroAppOpenAdUnit("example-app-open"))
            .setAppOpenAdLoaderListener(object : DaroAppOpenAdLoaderListener {
                override fun onAdLoadSuccess(ad: DaroAppOpenAd, adInfo: DaroAdInfo) {
                    appOpenLoaded = true
                    println("App open ad loaded: $adInfo")
                }

                override fun onAdLoadFail(err: DaroAdLoadError) = println("App open ad failed to load: ${err.message}")
            })
            .setAppOpenAdListener(fullScreenListener("App open ad"))
            .build()
        waitFor("the app open ad") { appOpenLoaded }

        // Builds and resumes an Activity for the full-screen ads to show over.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        println("showIfAvailable: ${manager.showIfAvailable(activity)}")
        idle()
        println("Closing the app open ad")
        // Dismisses the latest dialog shown, taken to be the app open ad; the following idle()
        // runs the callbacks this posts.
        ShadowDialog.getLatestDialog().dismiss()
        idle()

        // A unit with a refresh interval reloads after each success (DaroAdLoader.onAdLoaded), so
        // the callback on 107 keeps only the first ad.
        var popup: DaroLightPopupAd? = null
        DaroLightPopupAdLoader(app, DaroNativeAdUnit("example-popup")).apply {
            setListener(object : DaroAdLoadListener<DaroLightPopupAd> {
                override fun onAdLoadSuccess(ad: DaroLightPopupAd, adInfo: DaroAdInfo) {
                    popup = popup ?: ad
                    println("Light popup loaded: $adInfo")
                }

                override fun onAdLoadFail(err: DaroAdLoadError) = println("Light popup failed to load: ${err.message}")
            })
            loadAd()
        }
        waitFor("the light popup") { popup != null }
        popup!!.setListener(fullScreenListener("Light popup"))
        // The printed value has already had the fee deducted by the wrapper built in
        // DaroAd.setPaidEventListener.
        popup!!.setPaidEventListener { value, currency, _ -> println("Light popup paid event: $value $currency (micros, fee deducted)") }
        popup!!.show(activity)
        // Gives the popup 100 ms of looper time to show.
        idle(100)
        println("Tapping the popup's close view")
        // !! throws if the latest dialog has no daro_ad_close view.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.daro_ad_close)!!.performClick()
        idle()

        // Events are sent from Dispatchers.IO, so this polls until the server holds at least two.
        waitFor("the events") { server.events.size >= 2 }
        server.events.forEach { println("Server received event: $it") }
        manager.destroy()
        server.stop()
    }
}
