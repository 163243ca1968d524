/*
 * Holds a popup-score configuration taken from an action node and hands it to PopupScoreManager,
 * which later shows the score dialog for a trigger. parseParams stores the popupScore array and
 * any RoleData. init registers that array, isActivated reports whether it is present, and process
 * asks for the dialog on a valid activity. The array and the role data are shared state, so
 * parseParams has to run before init, isActivated or process has anything to work with.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.score.PopupScoreManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.r1.a.PopupScoreFormat
import com.lanrato.riversdk.t1.BaseAction

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PopupScoreAction(actionName: String) : BaseAction(actionName) {
    companion object {
        const val TAG = "AppPopupScore"
    }

    /**
     * Cached by either getRequestParams or parseParams; data of any other type leaves the earlier
     * value in place.
     */
    private var roleData: RoleData? = null

    private var appPopupScore: JSONArray? = null

    override fun isRepeatable(): Boolean = false

    override fun getRequestParams(data: Any?): Bundle {
        if (data is RoleData) {
            roleData = data
        }
        // Starts from the review config bundle, or from an empty one when that is null, and adds
        // the role fields on top, so role keys overwrite any same-named keys already in it.
        val bundle = GameReviewManager.getInstance().sdkReviewConfigParams ?: Bundle()
        roleData?.let {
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

    override fun init(application: Context?) {
        // Copied to a local so that the null check and the call both see the same value of the
        // mutable property.
        val appPopupScore = this.appPopupScore
        if (appPopupScore != null) PopupScoreManager.setSDKPopupScoreConfig(
            application,
            appPopupScore
        )
    }

    override fun getStage(): Int {
        return 2
    }

    override fun getTag(): String {
        return TAG
    }

    override fun isActivated(): Boolean {
        if (appPopupScore != null && appPopupScore!!.length() > 0)
            return true
        return false
    }

    override fun parseParams(actionId: Int, actionNode: JSONObject?, data: Any?) {
        if (actionNode == null) {
            return
        }
        if (data is RoleData) {
            roleData = data
        }

        try {
            val scoreInfo = actionNode.optJSONArray("popupScore")
            // A missing or empty array keeps the previously parsed config, so a later node cannot
            // clear it this way.
            if (scoreInfo != null && scoreInfo.length() > 0) {
                appPopupScore = scoreInfo
            }

        } catch (e: JSONException) {
            LogHelper.w(tag, "parseJSON error:${e.localizedMessage}")
        }
        LogHelper.i(tag, "mode = $actionId scoreInfo:${PopupScoreFormat.format(appPopupScore)}")
    }

    override fun process(activity: Context?, trigger: Trigger?) {
        if (!isValidActivity(activity)) return
        val eventName = trigger?.eventName ?: ""
        val popupData = trigger?.eventValue ?: ""
        // Without a trigger, the dialog is requested with empty event strings and id 0.
        val id = trigger?.tcaActionId ?: 0
        PopupScoreManager.tcaShowPopupScoreDialog(activity as Activity, eventName, popupData, id)
    }

}
