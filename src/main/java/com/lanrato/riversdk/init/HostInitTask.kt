/*
 * Loads the SDK settings and sets up host failover. The brand SLD and TLD from those settings go
 * into HostDRManager along with a new HostManager. Network state and SignalBroker are then
 * initialized, and a HostChangeListener is added, at priority 3 with the UI-thread flag.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.Signal.SignalBroker
import com.lanrato.riversdk.Signal.SignalBroker.HostChangeListener
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetworkStateManager
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.task.SdkTask

/**
 * Description  域名Host Task
 */
class HostInitTask(applicationContext: Context) : SdkTask(TASK_NAME,
    3, true) {
    private val context: Context = applicationContext

    companion object {
        const val TASK_NAME = "HostInitTask"
    }

    override fun execute() {
        // loadSettings runs before getRiverSDKSettings is read for the brand values below.
        SDKInformation.getInstance().loadSettings(context)

        val brandTLD = SDKInformation.getInstance().getRiverSDKSettings(context).brandTLD
        val brandSLD = SDKInformation.getInstance().getRiverSDKSettings(context).brandSLD
        // The argument order here is SLD first, then TLD.
        HostDRManager.getInstance().init(HostManager(),
            brandSLD,
            brandTLD)
        NetworkStateManager.getInstance().init(context)
        SignalBroker.getInstance().init(context)
        HostDRManager.getInstance().addListener(HostChangeListener())
    }
}
