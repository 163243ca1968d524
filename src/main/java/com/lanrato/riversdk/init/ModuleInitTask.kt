package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.datastore.GlobalDatastoreReporter
import com.lanrato.riversdk.datastore2.BizDataReporter
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.gameevent.GameEventHandler
import com.lanrato.riversdk.resupply3.ResupplyPlugin
import com.lanrato.riversdk.sdkapi.BaseSDKApi
import com.lanrato.riversdk.tca.GlobalTcaCoreMgrV2

/**
 * Starts the SDK modules: TCA with its actions, the resupply of undelivered orders and the offline
 * biz-data queue.
 */
class ModuleInitTask(context: Context, sdkApi: BaseSDKApi) : BaseInitTask(
    TASK_NAME,
    context,
    sdkApi
) {
    companion object {
        const val TASK_NAME = "ModuleInitTask"
    }

    override fun execute() {
        GlobalTcaCoreMgrV2.init(context)
        // Stage 1: SDK config and the TCA triggers of the init stage.
        GlobalTcaCoreMgrV2.startStage(context, 1, null, null)
        ResupplyPlugin.getInstance().init(context)
        BizDataReporter.getInstance().init(context, GlobalDatastoreReporter())
        // Game events go through TCA triggers, reviews and in-app messages.
        RiverDataMonitor.getInstance().trackEventHandler = GameEventHandler()
    }
}
