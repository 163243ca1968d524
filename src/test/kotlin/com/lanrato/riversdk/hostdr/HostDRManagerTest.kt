/*
 * Checks that a signed host list handed to the host failover manager is stored and then used after
 * the next init. Setup runs with no active network and a same-thread executor, so host work
 * started by init or by the upgrade completes before each assertion. Teardown puts the executor
 * back. The test reads the slot-1 URL, upgrades the hosts, initialises again and reads the slot-1
 * URL once more.
 */
package com.lanrato.riversdk.hostdr

import android.net.ConnectivityManager
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.sign.SignUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostDRManagerTest {

    @Before
    fun setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication())
        // Offline, so host probes answer "not reachable" without touching the network.
        val cm = RiverSDKApplicationProxy.getContext()!!.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        TaskExecutor.getInstance().setExecutor(DirectExecutorService())
    }

    @After
    fun tearDown() {
        TaskExecutor.getInstance().setExecutor(null)
    }

    @Test
    fun upgradedHostsStoredByTheUpgradeReplaceTheDefaultsOnNextInit() {
        val manager = HostDRManager.getInstance()
        manager.init(HostManager(), "mybrand", "net")
        assertEquals("https://gpassport.primary-api.example/", manager.getUrl(1))

        val hosts = JSONArray()
            .put(JSONObject().put("host", "fresh-api.example").put("priority", 9))
            .put(JSONObject().put("host", "spare-api.example").put("priority", 6))
            .toString()
        // The sign is computed over the exact string placed under "hosts", with the key appended,
        // so the payload and its sign come from the same hosts value.
        manager.upgradeHosts(JSONObject().put("hosts", hosts).put("sign", SignUtils.sign(hosts + "YOUR_SIGN_KEY")))
        // A new start reads the stored hosts instead of the defaults.
        manager.init(HostManager(), "mybrand", "net")

        // The expected host, fresh-api.example, is both first in the list and the higher priority
        // of the two, 9 against 6.
        assertEquals("https://gpassport.fresh-api.example/", manager.getUrl(1))
    }
}
