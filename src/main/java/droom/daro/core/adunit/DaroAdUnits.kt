package droom.daro.core.adunit

/**
 * A Daro ad unit, named by the key the config server knows it under.
 */
sealed class DaroDefaultAdUnit(val key: String)

/**
 * Each subclass fixes only the ad format. The key alone names the unit at the server.
 */
class DaroBannerAdUnit(key: String) : DaroDefaultAdUnit(key)

class DaroNativeAdUnit(key: String) : DaroDefaultAdUnit(key)

class DaroInterstitialAdUnit(key: String) : DaroDefaultAdUnit(key)

class DaroAppOpenAdUnit(key: String) : DaroDefaultAdUnit(key)

class DaroRewardedAdUnit(key: String) : DaroDefaultAdUnit(key)
