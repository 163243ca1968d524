/*
 * Checks that a business report saved while offline is queued and sent once the network returns.
 * The SDK is initialised with the shadow network lacking internet capability, and after a save no
 * offline/upload request reaches BackendStandIn. Granting internet capability then triggers an
 * upload. The test decodes its data field from Base64, gunzips it and looks for the uid.
 */
package com.lanrato.riversdk.datastore2

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.codec.Base64Codec
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import java.util.zip.GZIPInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class BizDataReporterTest {

    private val app = RuntimeEnvironment.getApplication()
    private val cm = app.getSystemService(ConnectivityManager::class.java)

    private fun waitFor(done: () -> Boolean) {
        // Polls for up to 10 seconds, idling the main looper between 10 ms sleeps, and returns
        // without failing on timeout.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Builds fresh capabilities for the active network: with internet capability when on and with
     * none when off.
     */
    private fun setNetwork(on: Boolean) {
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Only requests to the offline upload path count; other requests made during init are ignored.
     */
    private fun uploads() = BackendStandIn.received.filter { it.first == "offline/upload" }

    @Test
    fun reportQueuedOfflineIsSentWhenTheNetworkComesBack() {
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        // The manifest turns on RiverSDK.OpenLeisureMode and sets the secret key before init reads
        // them.
        GameSetup.installManifest(secretKey = "biz-secret") { putBoolean("RiverSDK.OpenLeisureMode", true) }
        BackendStandIn.start()
        // The network is off before init, so the SDK starts offline.
        setNetwork(false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var initDone = false
        // onResume is called before sqSDKInit on the same instance.
        GlobalSDKApi().apply { onResume(activity) }.sqSDKInit(activity, object : SDKCallback() {
            override fun onResult(resultCode: Int, resultParams: Map<String, String>?) {
                initDone = true
            }
        })
        waitFor { initDone }
        // waitFor only watches a condition, so these fixed sleeps give work on other threads time
        // to run.
        Thread.sleep(500)

        BizDataReporter.getInstance().saveBizDataSync("login", RequestEntity.obtain(mapOf("timeStamp" to "1700000000", "uid" to "42")))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // While offline, the saved report must not have been uploaded.
        assertTrue(uploads().isEmpty())

        // The network comes back: the shadow tells the default-network callback the SDK registered.
        setNetwork(true)
        waitFor { uploads().isNotEmpty() }

        val data = uploads().single().second["data"].orEmpty()
        // Decoding order: Base64, then gunzip, then UTF-8 text.
        val text = GZIPInputStream(Base64Codec.decode(data).inputStream()).readBytes().toString(Charsets.UTF_8)
        assertTrue(text.contains("\"uid\":\"42\""))
        // single() also fails if the report was uploaded more than once.
        assertEquals("1001", uploads().single().second["gameId"])
    }
}
