/*
 * Tests the network latency reporter end to end, and its ping output parser on its own. The
 * end-to-end test starts reporting with a one-host config against the local backend on a loopback
 * network. It waits for a ping result to be logged, stops reporting, then checks the first entry
 * of the last upload. The parser test feeds fixed ping output texts, plus null.
 */
package com.lanrato.riversdk.latency

import android.app.Activity
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.global.GlobalSDKApi
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NetworkLatencyReportTest {

    private val host = "gcollect.static-one.example"
    /**
     * pingCount 2 is checked later as the count in the uploaded report, and the upload URL points
     * at the same host that is pinged.
     */
    private val config = NetConfig("trace-1", "s1", listOf(host), "https://$host/net_latency/upload").apply {
        pingCount = 2
        taskInterval = 1
    }

    @Before
    fun setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication())
        SDKInformation.getInstance().gameConfig.putStringData("SECRETKEY", "secret")
        BackendStandIn.start()
        LoopbackNetwork.install()
    }

    private fun waitFor(seconds: Int, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun stopSendsTheMeasuredPingsOfTheGamesHostsToItsUploadUrl() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sdk = GlobalSDKApi()
        sdk.sqSDKReportNetworkLatency(activity, config)
        // The log line shows that at least one ping run has finished, so stopping after it leaves
        // a result to upload.
        waitFor(20) { ShadowLog.getLogsForTag("RiverSDK/NetworkLatencyReporter").any { it.msg.startsWith("executePingTask:result") } }
        sdk.sqSDKStopReportNetworkLatency(activity)
        waitFor(10) { BackendStandIn.latencyReports.isNotEmpty() }

        // Each upload is a JSON array; the newest one is taken and its first element checked.
        val report = JSONArray(BackendStandIn.latencyReports.last()).getJSONObject(0)
        assertEquals("trace-1", report.getString("traceid"))
        val ping = report.getJSONObject("pingInfo")
        assertEquals(host, ping.getString("host"))
        // host_ip must equal what the JVM resolver returns for the host, so the expected address
        // is not fixed in the test.
        assertEquals(java.net.InetAddress.getByName(host).hostAddress, ping.getString("host_ip"))
        assertEquals(2, ping.getInt("count"))
        assertEquals("0%", ping.getString("loss"))
    }

    @Test
    fun parserReadsLossAndTimesAndRejectsOutputWithoutStatistics() {
        // The statistics line reports 0 received and there is no rtt line, so loss and counts come
        // from the statistics line and avg becomes "0ms".
        val lost = PingResultParser.parse(
            "--- 127.0.0.7 ping statistics ---\n3 packets transmitted, 0 received, 100% packet loss, time 2046ms\n",
            config, host, "127.0.0.7"
        )!!.pingInfo
        assertEquals("100%", lost.loss)
        assertEquals(3, lost.count)
        assertEquals(0, lost.responseNum)
        assertEquals("0ms", lost.avg)

        // With an rtt line, its four slash-separated values become min, avg, max and stddev, each
        // with "ms" appended: 0.031/0.045/0.061/0.012 gives 0.031ms, 0.045ms, 0.061ms and 0.012ms.
        val some = PingResultParser.parse(
            "4 packets transmitted, 3 received, 25% packet loss, time 3004ms\n" +
                "rtt min/avg/max/mdev = 0.031/0.045/0.061/0.012 ms\n",
            config, host, "127.0.0.7"
        )!!.pingInfo
        assertEquals("25%", some.loss)
        assertEquals(3, some.responseNum)
        assertEquals("0.031ms", some.min)
        assertEquals("0.045ms", some.avg)
        assertEquals("0.061ms", some.max)
        assertEquals("0.012ms", some.stddev)

        // Output without a statistics line gives null, and so does null output.
        assertNull(PingResultParser.parse("ping: unknown host $host\n", config, host, ""))
        assertNull(PingResultParser.parse(null, config, host, ""))
    }
}
