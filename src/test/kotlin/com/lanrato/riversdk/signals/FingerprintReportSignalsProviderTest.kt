/*
 * Tests which signals FingerprintReportSignalsProvider reports, building it with real fingerprint,
 * risk and device-id providers on the Robolectric application. The report helper flattens the
 * signals into a key-to-string map so that whole reports can be compared as maps. One test
 * compares a full report with one whose context throws on every getSystemService call, expecting
 * exactly four keys to drop and everything else to match. The other checks that the STABLE level
 * keeps stable keys and leaves out volatile ones.
 */
package com.lanrato.riversdk.signals

import android.content.Context
import android.content.ContextWrapper
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.detection.DeviceRiskDetector
import com.lanrato.riversdk.deviceid.DeviceIdResolver
import com.lanrato.riversdk.fingerprint.FingerprintSignalsProvider
import com.lanrato.riversdk.idproviders.AndroidIdProvider
import com.lanrato.riversdk.idproviders.GaIdProvider
import com.lanrato.riversdk.idproviders.GsfIdProvider
import com.lanrato.riversdk.idproviders.MediaDrmIdProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FingerprintReportSignalsProviderTest {

    /**
     * A getter, so each use fetches the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun report(context: Context, stabilityLevel: StabilityLevel): Map<String, String> =
        FingerprintReportSignalsProvider(
            FingerprintSignalsProvider(), context, DeviceRiskDetector(context),
            DeviceIdResolver(
                GsfIdProvider(context.contentResolver), AndroidIdProvider(context.contentResolver),
                MediaDrmIdProvider(), GaIdProvider(context),
            ),
        ).getReportSignals(Fingerprinter.Version.V_101, stabilityLevel).associate { it.key to it.stringValue() }

    @Test
    fun failingReadLeavesOnlyItsOwnSignalOut() {
        val noServices = object : ContextWrapper(app) {
            // Every system service lookup fails, while other reads still go through the wrapped
            // application.
            override fun getSystemService(name: String): Any = throw IllegalStateException("no $name")
        }

        val full = report(app, StabilityLevel.UNIQUE)
        val partial = report(noServices, StabilityLevel.UNIQUE)

        assertEquals(listOf("glesVersion", "operator", "ratio", "sysVolume"), (full.keys - partial.keys).sorted())
        // Map minus keys: the partial report must equal the full one with just those four removed,
        // so no other value changed.
        assertEquals(full - listOf("glesVersion", "operator", "ratio", "sysVolume"), partial)
    }

    @Test
    fun stableReportHoldsOnlyStableSignals() {
        val stable = report(app, StabilityLevel.STABLE)

        assertTrue(stable.keys.containsAll(listOf("deviceBrand", "bootloader", "cpuCoreCnt", "glesVersion", "ratio")))
        assertTrue(stable.keys.none { it in listOf("bootID", "sysVolume", "deviceBoardPlatform", "gpid", "keyhash") })
    }
}
