package com.lanrato.riversdk.purchasemsg

import android.content.Context
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants.SdkKeys
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import org.json.JSONObject

/**
 * TCA action the server turns on to have the device's log reported when one of its triggers fires.
 */
class UploadLogAction(actionName: String) : BaseAction(actionName) {

    private var activated = false

    override fun getPriority(): Int = 1

    override fun isActivated(): Boolean = activated

    override fun process(mode: Int, triggers: List<Trigger?>?, data: JSONObject?, extra: Any?) {
        // Active while the trigger list of the reply holds one of this action's triggers.
        if (mode == 1) {
            activated = triggers?.any { it?.tcaAction == tag } == true
        }
    }

    override fun init(context: Context?) {
    }

    override fun execute(context: Context?, trigger: Trigger, callback: FinishListener?) {
        LogHelper.i(TAG, "upload log for ${trigger.eventName}:${trigger.eventValue}")
        // The work order is the action and the event that fired it.
        val workOrder = JSONObject().put(SdkKeys.UPLOAD_RELATE_ID, trigger.tcaActionId.toString())
            .put(SdkKeys.UPLOAD_ID, trigger.eventName).put(SdkKeys.TOKEN, trigger.eventValue)
        context?.let { DiagnosisHelperManager.submitLog(it, workOrder) }
        callback?.onFinished(1, "success", this, trigger)
    }

    override fun getName(): String = TAG

    companion object {
        private const val TAG = "UploadLogAction"
    }
}
