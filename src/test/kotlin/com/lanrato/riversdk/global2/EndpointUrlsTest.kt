/*
 * Checks that endpoint URLs are built from the brand domain stored in the SDK settings. The test
 * starts the app proxy, removes the active network and installs a same-thread executor, so host
 * setup finishes inside the init call. It then writes a brand SLD and TLD into the settings and
 * passes the same values to the host manager before reading the two URLs.
 */
package com.lanrato.riversdk.global2

import android.net.ConnectivityManager
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.hostdr.DirectExecutorService
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EndpointUrlsTest {

    @After
    fun tearDown() {
        // Undoes the executor swap, so the shared TaskExecutor singleton does not carry the
        // same-thread executor into other tests.
        TaskExecutor.getInstance().setExecutor(null)
    }

    @Test
    fun brandSlotsUseTheBrandHostFromTheSettings() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication())
        val context = RiverSDKApplicationProxy.getContext()!!
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        TaskExecutor.getInstance().setExecutor(DirectExecutorService())
        val settings = SDKInformation.getInstance().getRiverSDKSettings(context)
        settings.brandSLD = "mybrand"
        settings.brandTLD = "net"
        HostDRManager.getInstance().init(HostManager(), settings.brandSLD, settings.brandTLD)

        // Slot 3 (gabres) is always on the brand host, slot 1 (gpassport) for brand paths.
        assertEquals("https://gabres.mybrand.net/platform/support.html#/mylist", EndpointUrls.getFaqUrl())
        assertEquals("https://gpassport.mybrand.net/center/servicePrivicy/service", EndpointUrls.serviceTermsUrl)
    }
}
