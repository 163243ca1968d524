/*
 * Shows the update dialog only when the settings' openSDKUpdate value is exactly "1". The dialog
 * is built from the check-version URL and three localized strings looked up by resource name.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.sdkapi.BaseSDKApi
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.locale.UpdateDialog

/**
 * @description 游戏更新任务
 */
class GameUpgradeTask(context: Context, sdkApi: BaseSDKApi) : BaseInitTask(
    GameUpgradeTask.TASK_NAME,
    context,
    sdkApi
) {

    companion object {
        private const val TASK_NAME = "GameUpgradeTask"
    }

    override fun execute() {
        val openSDKUpdate =
            SDKInformation.getInstance().getRiverSDKSettings(context).openSDKUpdate
        // A null setting, or any value other than exactly "1" (such as "true" or "01"), leaves the
        // dialog unshown.
        val openUpdate = "1" == openSDKUpdate
        LogHelper.d(TASK_NAME, "openSDKUpdate:$openUpdate")
        if (openUpdate) {
            UpdateDialog.show(
                context,
                EndpointUrls.checkVersionUrl,
                ResourceUtils.getString(context, "g1_sdk_update_message"),
                ResourceUtils.getString(context, "g1_sdk_update_dialog_text"),
                ResourceUtils.getString(context, "g1_sdk_update_btn_text")
            )
        }
    }
}
