// Stand-in for the Pangle mediation adapter of Google Mobile Ads (not served on Maven Central): it
// keeps the personalised-ads consent it was given.
package com.google.ads.mediation.pangle

class PangleMediationAdapter {
    companion object {
        @Volatile
        var paConsent: Int? = null
            private set

        @JvmStatic
        fun setPAConsent(consent: Int) {
            paConsent = consent
        }
    }
}
