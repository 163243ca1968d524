package com.lanrato.peninksdk

import com.lanrato.peninksdk.signal_providers.StabilityLevel

/**
 * Computes device fingerprints and the signal maps behind them. Results are delivered through
 * the listener, since collection runs off the calling thread.
 */
interface Fingerprinter {

    fun getFingerprint(version: Version, stabilityLevel: StabilityLevel, listener: (String) -> Unit)

    fun collectReportInfo(version: Version, stabilityLevel: StabilityLevel, listener: (Map<String, String>) -> Unit)

    fun getDeviceId(version: Version, listener: (DeviceIdResult) -> Unit)

    fun getSignalMap(version: Version, stabilityLevel: StabilityLevel, listener: (Map<String, String>) -> Unit)

    /** Fingerprint algorithm versions, in ascending order. */
    enum class Version {
        V_1,
        V_2,
        V_101;

        companion object {
            /** Versions below this one hash the legacy signal groups separately. */
            fun minNonLegacyVersion(): Version = V_2
        }
    }

    /** Extra inputs of the legacy (pre-[Version.minNonLegacyVersion]) fingerprint. */
    class LegacyArgs

    /** Device id as returned by [getDeviceId]. */
    class DeviceIdResult(private val visitorId: String) {
        fun visitorId(): String = visitorId
    }
}
