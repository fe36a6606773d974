package droom.daro.mediation.sdk.appopen

import droom.daro.core.model.DaroAppOpenAd

/**
 * A loaded app open ad and when it was loaded; it may be shown until it is four hours old.
 */
class AppOpenAdHolder(val ad: DaroAppOpenAd, val loadTime: Long) {
    /**
     * Wall clock, so loadTime must come from currentTimeMillis too. An ad exactly four hours old
     * is still valid.
     */
    fun isExpired(): Boolean = System.currentTimeMillis() - loadTime > EXPIRY_MILLIS

    companion object {
        /**
         * 4 × 60 × 60 × 1000 = 14,400,000 ms.
         */
        const val EXPIRY_MILLIS = 4 * 60 * 60 * 1000L

        fun isExpired(holder: AppOpenAdHolder): Boolean = holder.isExpired()
    }
}
