package droom.daro.mediation.sdk.counters

import droom.daro.sdk.R

/**
 * The Counters that Daro.init puts in CounterHolder. Only the limit is read: the id of the view
 * ad's close view. No caller reads the rest.
 */
internal object DaroCounters : Counters {
    /**
     * A view id, not a count. Resource ids are generated at build time, so this value should never
     * be stored.
     */
    override fun getLimit(): Int = R.id.daro_ad_close
    override fun getVersion(): Int = 0
    override fun getKeyCount(): Int = 0
    override fun getMinSize(): Int = 0
    override fun getMaxSize(): Int = 0
    override fun getCapacity(): Int = 0
    override fun getFrameCount(): Int = 0
    override fun getEndOffset(): Int = 0
    override fun getPriority(): Int = 0
    override fun getBatchSize(): Int = 0
    override fun getSampleCount(): Int = 0
    override fun getHeight(): Int = 0
    override fun getPriority2(): Int = 0
    override fun getWidth(): Int = 0
    override fun getGroupCount(): Int = 0
    override fun getIndex(): Int = 0
    override fun getDepth(): Int = 0
    override fun getAttemptCount(): Int = 0
    override fun getJoinCount(): Int = 0
    override fun getOffset(): Int = 0
    override fun getRetryCount(): Int = 0
    override fun getUpdateInterval(): Int = 0
    override fun getNodeCount(): Int = 0
    override fun getTimeout(): Int = 0
}
