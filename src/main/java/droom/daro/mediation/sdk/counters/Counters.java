/*
 * Declares only no-argument int getters and no setters, so callers can read these values but never
 * change them through this type; CounterHolder keeps one shared instance in a static field.
 */
package droom.daro.mediation.sdk.counters;

public interface Counters {
    int getVersion();
    int getKeyCount();
    int getMinSize();
    int getMaxSize();
    int getCapacity();
    int getFrameCount();
    int getEndOffset();
    int getPriority();
    int getBatchSize();
    int getSampleCount();
    int getHeight();
    int getPriority2();
    int getWidth();
    int getGroupCount();
    int getIndex();
    int getLimit();
    int getDepth();
    int getAttemptCount();
    int getJoinCount();
    int getOffset();
    int getRetryCount();
    int getUpdateInterval();
    int getNodeCount();
    int getTimeout();
}
