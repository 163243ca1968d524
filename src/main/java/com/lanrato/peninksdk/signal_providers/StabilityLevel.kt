package com.lanrato.peninksdk.signal_providers

/**
 * Data stability level of a signal, ordered from the most stable ([STABLE]) to the least
 * stable ([UNIQUE]).
 */
public enum class StabilityLevel {
    STABLE,
    OPTIMAL,
    UNIQUE;

    /**
     * @return true if this stability level is at least as stable as the given [other] stability
     *   level.
     */
    internal infix fun atLeastAsStableAs(other: StabilityLevel) =
        when (this) {
            STABLE -> true
            OPTIMAL -> other != STABLE
            UNIQUE -> other == UNIQUE
        }
}
