/*
 * Configures and shows a score popup from server config. parseParams stores the "popupScore" array
 * and any RoleData passed in. isActivated is true only when that array has entries, and init hands
 * it to PopupScoreManager. execute shows the dialog for the triggering event, and buildParams
 * merges the remembered role fields into the review config bundle. parseParams must run before
 * init and isActivated, or they see no array.
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.popupscore.PopupScoreManager
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PopupScoreAction(actionName: String) : BaseAction(actionName) {
    private var scoreArray: JSONArray? = null
    private var roleInfo: RoleData? = null

    override fun getName(): String {
        return NAME
    }

    override fun getPriority(): Int = 2

    override fun getOrder(): Int = 5

    override val isDeferred: Boolean = false

    override fun isActivated(): Boolean {
        // Elvis binds tighter than the comparison, so a null array counts as length 0 and the
        // action is inactive.
        return scoreArray?.length() ?: 0 > 0
    }

    override fun init(context: Context?) {
        // With no parsed array, nothing is registered with PopupScoreManager.
        scoreArray?.let {
            PopupScoreManager.setPopupScoreConfig(context, it)
        }
    }

    override fun execute(context: Context?, trigger: Trigger, finishListener: FinishListener?) {
        if (!isValidActivity(context)) {
            finishListener?.onFinished(0, "invalid activity", this, trigger)
            return
        }
        // Null event name or value is passed on as an empty string. Status 1 is reported right
        // after the call, without waiting for the dialog.
        PopupScoreManager.showPopupScoreDialog(context as Activity, trigger.eventName ?: "", trigger.eventValue ?: "", trigger.tcaActionId)
        finishListener?.onFinished(1, "success", this, trigger)
    }

    override fun buildParams(param: Any?): Bundle {
        if (param is RoleData) {
            roleInfo = param
        }
        // The role fields are written on top of the review config bundle, so any of these keys
        // already there are replaced. With no RoleData seen so far, the bundle is returned as is.
        val bundle = GameReviewManager.getInstance().sdkReviewConfigParams ?: Bundle()
        roleInfo?.let {
            val roleId = it.roleId
            val serverId = it.serverId
            val roleLevel = it.roleLevel
            val roleName = it.roleName
            val castleLevel = it.castleLevel
            val vipLevel = it.vipLevel
            val diamonds = it.diamonds
            bundle.putString("roleId", roleId)
            bundle.putString("roleLevel", roleLevel)
            bundle.putString("serverId", serverId)
            bundle.putString("roleName", roleName)
            bundle.putString("castleLevel", castleLevel)
            bundle.putString("vipLevel", vipLevel)
            bundle.putString("diamonds", diamonds)
        }
        return bundle
    }

    override fun parseParams(type: Int, jsonObject: JSONObject?, params: Any?) {
        jsonObject ?: return
        // If params is not RoleData, the role from an earlier buildParams or parseParams call
        // stays in place.
        if (params is RoleData) {
            roleInfo = params
        }
        try {
            // A missing or non-array "popupScore" leaves the previously parsed array untouched
            // rather than clearing it.
            jsonObject.optJSONArray("popupScore")?.let {
                scoreArray = it
            }
        } catch (e: JSONException) {
            LogHelper.w(getName(), "parseJSON error:${e.localizedMessage}")
        }
        LogHelper.i(getName(), "mode = $type scoreInfo:${StringUtils.toLogString(scoreArray)}")
    }

    companion object {
        const val NAME = "PopupScoreAction"
    }
}
