package droom.daro.mediation.sdk.network2

/**
 * Reports whether the Pangle mediation adapter class can be loaded.
 */
internal object PangleAdapterProbe : () -> Boolean {
    // INTERNAL USE ONLY
    override fun invoke(): Boolean =
        runCatching { Class.forName("com.google.ads.mediation.pangle.PangleMediationAdapter") }
            .isSuccess
}
