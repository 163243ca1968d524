package com.lanrato.peninksdk.envrisk

/** Weight of an environment-risk check, from lowest to highest. */
enum class SignalPriority {
    MINIMUM,
    MEDIAN,
    MAXIMUM
}
