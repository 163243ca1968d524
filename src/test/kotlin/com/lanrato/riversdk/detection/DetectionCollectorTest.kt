/*
 * Tests device-risk detection under Robolectric. A DetectionCollector is built from root,
 * emulator, dual-app, repack, Magisk and Frida checkers over one DeviceRiskDetector and collected
 * for Fingerprinter.Version.V_101. Shadow build tags and installed packages switch single checks,
 * whose results are the strings "0" and "1". SafeRunner's timeout is checked, as is a rule that
 * throws without stopping the others.
 */
package com.lanrato.riversdk.detection

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.tools.threading.safe.ExecutionTimeoutException
import com.lanrato.riversdk.checks.EmulatorChecker
import com.lanrato.riversdk.envcheck.DeviceInfo
import com.lanrato.riversdk.envcheck2.ContextSignalDetector
import com.lanrato.riversdk.envcheck2.DualAppChecker
import com.lanrato.riversdk.hooks.FridaChecker
import com.lanrato.riversdk.magisk.ContextMagiskDetector
import com.lanrato.riversdk.magisk.MagiskCheckSet
import com.lanrato.riversdk.repack.RepackingChecker
import com.lanrato.riversdk.root.RootCheckFactory
import com.lanrato.riversdk.timeout.SafeRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DetectionCollectorTest {

    /**
     * A getter, so the application is fetched on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The context passed in reaches every context-taking part, so a broken context affects all of
     * them.
     */
    private fun collect(app: Context = this.app): DeviceInfo {
        val risk = DeviceRiskDetector(app)
        return DetectionCollector(
            app, RootCheckFactory(risk), EmulatorChecker(risk), DualAppChecker(ContextSignalDetector(app)),
            RepackingChecker(app), MagiskCheckSet(ContextMagiskDetector(app)), FridaChecker()
        ).collect(Fingerprinter.Version.V_101)
    }

    /**
     * Picks the check named checkBuildTags from the root checks; first() throws if no check has
     * that name.
     */
    private fun buildTagsCheck() = RootCheckFactory(DeviceRiskDetector(app)).checksFor(Fingerprinter.Version.V_101)
        .first { it.name() == "checkBuildTags" }.result().result

    @Test
    fun magiskAppAndTestKeysTurnTheirChecksAndVerdictOn() {
        // Release tags give a clean baseline before anything is switched on.
        ShadowBuild.setTags("release-keys")
        val magiskChecks = MagiskCheckSet(ContextMagiskDetector(app)).checksFor(Fingerprinter.Version.V_101)
        // Both Magisk checks start at "0" before the package is installed.
        assertEquals(listOf("0", "0"), magiskChecks.map { it.result().result })
        assertEquals("0", collect().magiskDetectionResult)
        assertEquals("0", buildTagsCheck())

        // Installs a package with this name into the shadow package manager, which the Magisk
        // checks then see.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
        // Test tags turn on the build-tags check and, with it, the root verdict.
        ShadowBuild.setTags("test-keys")

        assertEquals("1", collect().magiskDetectionResult)
        assertEquals("1", collect().rootDetectionResult)
        assertEquals("1", buildTagsCheck())
    }

    @Test
    fun checkRunningPastItsTimeoutFailsWithExecutionTimeout() {
        // A 50 ms limit against a 2,000 ms body; the result holds the timeout exception rather
        // than throwing it.
        val result = SafeRunner.safeWithTimeout(timeoutMs = 50) { Thread.sleep(2_000) }
        assertTrue(result.exceptionOrNull() is ExecutionTimeoutException)
    }

    @Test
    fun ruleThatThrowsFallsBackWhileTheOtherRulesStillRun() {
        ShadowBuild.setTags("test-keys")
        // A context whose getPackageManager always throws.
        val broken = object : ContextWrapper(app) {
            override fun getPackageManager(): PackageManager = throw IllegalStateException("no package manager")
        }
        // The rule that needs the package manager falls back to "0" instead of propagating the
        // exception.
        assertEquals("0", DeviceRiskDetector(broken).pkgReceiverIntentFilter().result)
        // Root is still "1" from the test tags set above, so the other rules ran past the throwing
        // one.
        assertEquals("1", collect(broken).rootDetectionResult)
    }
}
