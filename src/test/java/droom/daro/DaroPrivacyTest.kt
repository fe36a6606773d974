/*
 * Robolectric tests that each public privacy call reaches the Google SDK, Moloco, Pangle, the IAB
 * preference keys and the SDK's own state, and that one signal leaves the others alone. The SDK is
 * initialized against the test server before each test. Moloco's settings are read as a triple of
 * user consent, age restriction and do-not-sell, where null means that signal has not been set.
 */
package droom.daro

import android.preference.PreferenceManager
import com.google.ads.mediation.pangle.PangleMediationAdapter
import com.google.android.gms.ads.AgeRestrictedTreatment
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration.PublisherPrivacyPersonalizationState
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import droom.daro.TestHost.app
import droom.daro.core.consent.CcpaStatus
import droom.daro.core.consent.CoppaStatus
import droom.daro.core.consent.GdprStatus
import droom.daro.core.model.DaroMediationType
import droom.daro.mediation.sdk.adapter.AdmobMediationAdapter
import droom.daro.mediation.sdk.privacy.PrivacyState
import droom.daro.mediation.sdk.util.DeviceInfo
import droom.daro.sdk.Daro
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DaroPrivacyTest {
    private val server = TestHost.server()

    @Before
    fun setUp() {
        TestHost.reset()
        TestHost.init(server)
    }

    @After
    fun tearDown() = server.stop()

    private fun moloco() = MolocoPrivacy.getPrivacySettings().run { listOf(isUserConsent, isAgeRestrictedUser, isDoNotSell) }

    @Test
    fun `consent reaches every network and each Moloco signal keeps the others`() {
        Daro.setGdpr(app, GdprStatus.OPT_IN)
        // Only consent is set; age restriction and do-not-sell stay null.
        assertEquals(listOf(true, null, null), moloco())

        // A CCPA opt-out disables personalization for Google, sets Moloco's do-not-sell and sets
        // Pangle's consent to 0.
        Daro.setCcpa(app, CcpaStatus.OPT_OUT)
        assertEquals(PublisherPrivacyPersonalizationState.DISABLED, MobileAds.getRequestConfiguration().publisherPrivacyPersonalizationState)
        assertEquals(listOf(true, null, true), moloco())
        assertEquals(0, PangleMediationAdapter.paConsent)

        // Granting with a privacy string re-enables Google personalization and sets Pangle's
        // consent to 1.
        Daro.grantCCPA(app, "1YN-")
        assertEquals(PublisherPrivacyPersonalizationState.ENABLED, MobileAds.getRequestConfiguration().publisherPrivacyPersonalizationState)
        assertEquals(1, PangleMediationAdapter.paConsent)

        // UNKNOWN returns Google to DEFAULT and sets Moloco's do-not-sell to false, but leaves
        // Pangle's consent at 1.
        Daro.setCcpa(app, CcpaStatus.UNKNOWN)
        assertEquals(PublisherPrivacyPersonalizationState.DEFAULT, MobileAds.getRequestConfiguration().publisherPrivacyPersonalizationState)
        assertEquals(listOf(true, null, false), moloco())
        assertEquals(1, PangleMediationAdapter.paConsent)

        // Rejecting GDPR sets Moloco's consent to false and leaves do-not-sell as it was.
        Daro.rejectGdpr(app, "")
        assertEquals(listOf(false, null, false), moloco())
    }

    @Test
    fun `GDPR and CCPA are written to the IAB keys and UNKNOWN keeps them`() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        Daro.setGdpr(app, GdprStatus.OPT_OUT, "TC-STRING")
        Daro.setCcpa(app, CcpaStatus.OPT_OUT)
        Daro.setGdpr(app, GdprStatus.UNKNOWN, "OTHER")
        Daro.setCcpa(app, CcpaStatus.UNKNOWN, "1NNN")
        // UNKNOWN writes nothing, so the values from the OPT_OUT calls remain: gdprApplies 1, the
        // first TC string, and "1YY-" rather than the "1NNN" passed with UNKNOWN.
        assertEquals(1, preferences.getInt("IABTCF_gdprApplies", 0))
        assertEquals("TC-STRING", preferences.getString("IABTCF_TCString", null))
        assertEquals("1YY-", preferences.getString("IABUSPrivacy_String", null))
    }

    @Test
    fun `COPPA is stored before the networks hear it and hides the advertising id of a child`() {
        // One call sets PrivacyState, Google's age-restricted treatment and Moloco's age flag, and
        // empties the advertising id.
        Daro.setCoppa(app, CoppaStatus.CHILD)
        assertEquals(CoppaStatus.CHILD, PrivacyState.coppaStatus)
        assertEquals(AgeRestrictedTreatment.CHILD, MobileAds.getRequestConfiguration().ageRestrictedTreatment)
        assertEquals(listOf(null, true, null), moloco())
        assertEquals("", DeviceInfo.getAdvertisingId(app))

        // Rejecting returns Google to UNSPECIFIED, sets Moloco's flag to false rather than null,
        // and makes the advertising id readable again.
        Daro.rejectCOPPA(app)
        assertEquals(AgeRestrictedTreatment.UNSPECIFIED, MobileAds.getRequestConfiguration().ageRestrictedTreatment)
        assertEquals(listOf(null, false, null), moloco())
        assertNotEquals("", DeviceInfo.getAdvertisingId(app))
    }

    @Test
    fun `mute, user id and debuggers reach the registered adapter`() {
        Daro.setAppMuted(true)
        assertTrue(MobileAds.isAppMuted)
        Daro.setAppMuted(false)
        assertEquals(false, MobileAds.isAppMuted)

        Daro.setUserId(app, "user-7")
        assertEquals("user-7", DaroCoreSDK.userId)
        // The stored id reaches each request built afterwards as the publisher provided id.
        assertEquals("user-7", AdmobMediationAdapter.adRequest().publisherProvidedId)

        val opened = MobileAds.adInspectorOpenCount
        // With or without a mediation type, the debugger opens the ad inspector, so the count
        // rises by two.
        Daro.openDebugger(app)
        Daro.openDebugger(app, DaroMediationType.ADMOB)
        assertEquals(opened + 2, MobileAds.adInspectorOpenCount)

        // Once no mediation is registered, asking for ADMOB opens nothing.
        DaroCoreSDK.registeredMediations.clear()
        Daro.openDebugger(app, DaroMediationType.ADMOB)
        assertEquals(opened + 2, MobileAds.adInspectorOpenCount)
    }
}
