/*
 * Runs the fingerprint init task against the local backend and checks what it sends under dm/fp
 * and dm/rs. runWithFpConfig stores the cloud fp config in shared preferences, starts the task and
 * pumps the main looper until the wanted paths arrive or time runs out. It returns the dm/
 * requests keyed by path. Singletons are reset around each test, and the host manager is set up
 * again after every reset.
 */
package com.lanrato.riversdk.init

import android.content.Context
import android.os.Looper
import com.lanrato.peninksdk.FingerprintManager
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.fingerprint.FingerprintStore
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FpInitTaskTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        RiverSDKApplicationProxy.init(app)
        SDKInformation.getInstance().gameConfig.putStringData("SECRETKEY", "secret")
        // Also resets before init, so state left by a test in another class is cleared before the
        // hosts are set up.
        resetSingletons()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        BackendStandIn.received.clear()
    }

    @After
    fun resetSingletons() {
        GameSetup.resetHostManager()
        // Nulls the private riverSDKSettings field of the SDKInformation singleton by reflection,
        // so no settings object carries over between tests.
        SDKInformation::class.java.getDeclaredField("riverSDKSettings").apply { isAccessible = true }
            .set(SDKInformation.getInstance(), null)
    }

    /**
     * waitMs bounds the wait, and paths lists the request paths whose arrival ends it early. A run
     * that expects nothing has no way to finish early and waits out the full deadline, so such
     * runs pass a short one.
     */
    private fun runWithFpConfig(
        value: String, waitMs: Long = 8_000, paths: Set<String> = setOf("dm/fp", "dm/rs"),
    ): Map<String, Map<String, String>> {
        app.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit()
            .putString("RIVERSDK_SDK_FP_CONFIG", value).commit()
        FpInitTask(app, GlobalSDKApi()).execute()
        waitUntil(System.currentTimeMillis() + waitMs) { BackendStandIn.received.map { it.first }.containsAll(paths) }
        // toMap keeps the last request for a path if that path was sent more than once.
        return BackendStandIn.received.filter { it.first.startsWith("dm/") }.toMap()
    }

    private fun waitUntil(deadline: Long, done: () -> Boolean) {
        while (System.currentTimeMillis() < deadline && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun positiveFpConfigSendsFingerprintAndRiskReportFromTheDevice() {
        val sent = runWithFpConfig("2")

        assertEquals(64, sent["dm/fp"]!!["deviceFp"]!!.length)
        val report = sent["dm/rs"]!!
        assertEquals(android.os.Build.MODEL, report["deviceModel"])
        // fsid is left out: Robolectric does not answer statvfs.
        val reportKeys = listOf(
            "deviceBoardPlatform", "bootID", "bootloader", "buildRootQemu", "cpuCoreCnt", "cpuMaxFreq", "deviceBrand",
            "fontScale", "glesVersion", "gpServiceVersion", "gpStoreVersion", "gpid", "gsfID", "appInstallTime",
            "keyhash", "netType", "operator", "ratio", "ringtoneSource", "screenBrightness", "screenOffTimeout",
            "time12Or24", "sysUsbState", "sysVolume", "deviceUUID", "gsfID", "androidID", "drmID", "gaID",
        )
        // List subtraction leaves only the expected keys the report lacks, so an empty list means
        // all of them are present, and a failure names the missing ones.
        assertEquals(emptyList<String>(), reportKeys - report.keys)
        assertTrue(report.keys.none { it in listOf("deviceId", "gsfId", "androidId", "mediaDrmId", "gaId") })
        assertEquals(android.os.Build.BRAND, report["deviceBrand"])
        assertTrue(report["cpuCoreCnt"]!!.toInt() > 0)
        // Each environment flag must be "0", "1" or "-1"; the assertion message shows the key and
        // its value when it fails.
        for (key in listOf("envr1", "envr2", "envr3", "envr4", "envr5", "envr6")) {
            assertTrue("$key=${report[key]}", report[key] in setOf("0", "1", "-1"))
        }
    }

    @Test
    fun zeroOrNonNumericFpConfigSendsNothing() {
        assertTrue(runWithFpConfig("0", 2_000).isEmpty())
        // Between the two runs, the singletons are reset and the hosts set up again as setUp does,
        // so the second run starts from the same state as the first.
        resetSingletons()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        assertTrue(runWithFpConfig("abc", 2_000).isEmpty())
    }

    @Test
    fun acceptedFingerprintIsStoredAndNotUploadedAgainForTheSameSdkVersion() {
        val fp = runWithFpConfig("2")["dm/fp"]!!["deviceFp"]!!
        // The server fingerprint timestamp is written after the upload is answered, so the test
        // waits for it before reading the stored values.
        waitUntil(System.currentTimeMillis() + 5_000) { FingerprintStore.getServerFingerprintTimestamp(app) > 0 }

        assertEquals(fp, FingerprintStore.getClientFingerprint(app))
        assertEquals(FingerprintManager.getSdkVersion(), FingerprintStore.getSdkVersionFingerprint(app))
        assertEquals(fp, FingerprintStore.getServerFingerprint(app))

        resetSingletons()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.received.clear()
        // With the same SDK version only the risk report is sent, so the wait ends on dm/rs alone
        // instead of running to the deadline.
        assertEquals(setOf("dm/rs"), runWithFpConfig("2", paths = setOf("dm/rs")).keys)

        // Changing the stored SDK version makes the fingerprint upload happen again, with the same
        // fingerprint value.
        FingerprintStore.setSdkVersionFingerprint(app, "1.0.0")
        BackendStandIn.received.clear()
        assertEquals(fp, runWithFpConfig("2")["dm/fp"]!!["deviceFp"])
    }
}
