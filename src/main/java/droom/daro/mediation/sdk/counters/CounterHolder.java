package droom.daro.mediation.sdk.counters;

/**
 * Holds no state beyond one static field; any caller reading it before assignment gets null.
 */
public abstract class CounterHolder {
    // Shared instance, assigned elsewhere at runtime.
    public static Counters counters;
}
