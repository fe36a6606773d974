package droom.daro

/**
 * How the app starts the SDK: the config server's address (a base URL ending in "/"), the test
 * devices the ad SDK is told about and whether ads start muted.
 */
class SDKConfig(
    val serverUrl: String,
    val testDeviceAdvertisingIds: List<String> = emptyList(),
    val setAppMuted: Boolean = false,
)
