/*
 * Ad networks the SDK can name, AdMob among them.
 */
package droom.daro.core.network

enum class DaroAdNetwork { ADMOB, MOLOCO, OGURY, PANGLE, PUBMATIC, UNITY_ADS }
