/*
 * Handles triggers whose tcaAction is "gameButton" by asking GameButtonMgr for the game button
 * list. process collects those triggers into gameButtonTriggers, which isActivated reads, and
 * registers a record event for each one that has an event name while role data is known. init
 * gives GameButtonMgr the event record service and then requests the list with mode 1. Once
 * triggers are stored, execute requests the list again for each incoming trigger except
 * finish_add_server.
 */
package com.lanrato.riversdk.popup

import android.content.Context
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.tca.model.RecordEvent
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.gamebutton.GameButtonMgr
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONException
import org.json.JSONObject

class GameButtonActionV2(actionName: String) : BaseAction(actionName) {
    companion object {
        const val TAG = "GameButtonActionV2"
    }

    /**
     * Replaced as a whole on each parseTriggers run and set to null when process gets no triggers;
     * null or empty leaves the action inactive.
     */
    private var gameButtonTriggers: Set<Trigger>? = null
    /**
     * Updated only when process receives a RoleData, so an earlier role stays in use for later
     * calls that pass something else.
     */
    private var roleInfo: RoleData? = null

    override fun isActivated(): Boolean {
        return !gameButtonTriggers.isNullOrEmpty()
    }

    override fun execute(context: Context?, trigger: Trigger, callback: FinishListener?) {
        LogHelper.i(
            getName(),
            "process isActivated: ${isActivated()} trigger: $trigger gameBtnTriggers: $gameButtonTriggers"
        )
        if (isActivated()) {
            // A finish_add_server event is reported as cancelled with code 0 and never reaches
            // requestButtonList.
            if ("finish_add_server" == trigger.eventName) {
                LogHelper.i(TAG, "process finish_add_server, return")
                callback?.onFinished(0, "cancel", this, trigger)
                return
            }
            val triggerMode =
                if (trigger.eventName == "finish_add_server") 1 else 2
            GameButtonMgr.requestButtonList(context, triggerMode)
            // Success (code 1) is reported as soon as requestButtonList returns.
            callback?.onFinished(1, "success", this, trigger)
        } else {
            callback?.onFinished(0, "unActivated!", this, trigger)
        }
    }

    override fun getPriority(): Int {
        return 2
    }

    override fun init(context: Context?) {
        LogHelper.i(TAG, "process isActivated: ${isActivated()} gameBtnTriggers: $gameButtonTriggers")
        // The record service is handed over before the first list request.
        GameButtonMgr.setEventRecordService(context, eventRecordService)
        GameButtonMgr.requestButtonList(context, 1)
    }

    /**
     * A null data returns before the trigger check, so previously stored triggers stay active in
     * that case; only a non-null data with null or empty triggers deactivates the action.
     */
    override fun process(mode: Int, allTrigger: List<Trigger?>?, data: JSONObject?, t: Any?) {
        LogHelper.d(TAG, "parseParams mode:$mode, allTrigger:$allTrigger, t:$t")
        if (data == null) {
            return
        }
        if (allTrigger.isNullOrEmpty()) {
            gameButtonTriggers = null
            return
        }
        // Set before parseTriggers so the record events built in this same call use this role.
        if (t is RoleData) {
            roleInfo = t
        }

        parseTriggers(allTrigger)
        parseGameButtonList(data, mode)
    }

    /**
     * Non-Trigger entries are skipped; the LinkedHashSet keeps input order and drops equal
     * triggers. Example: three triggers, two with tcaAction "gameButton" and one of those with an
     * empty eventName, give a set of 2 and 1 record event (with a role known).
     */
    private fun parseTriggers(allTrigger: List<Any?>) {
        val recordEvents = HashSet<RecordEvent>(4)
        val gameBtnTriggers = LinkedHashSet<Trigger>()
        allTrigger.forEach { obj ->
            if (obj is Trigger) {
                val trigger = obj
                if ("gameButton" == trigger.tcaAction) {
                    gameBtnTriggers.add(trigger)
                    val isValid = trigger.eventName.isNotEmpty() && roleInfo != null
                    if (isValid) {
                        recordEvents.add(
                            RecordEvent(
                                UserInformation.getInstance().userId,
                                roleInfo!!.serverId,
                                roleInfo!!.roleId,
                                trigger.eventType,
                                trigger.eventName,
                                trigger.eventValue,
                                TimeUtils.getSystemTimeMillis(),
                                0
                            )
                        )
                    }
                }
            }
        }
        // Registration is skipped entirely when no event qualified.
        if (recordEvents.isNotEmpty()) {
            eventRecordService.registerRecordEvents(recordEvents)
        }
        gameButtonTriggers = gameBtnTriggers
        LogHelper.d(TAG, "parseTriggers gameBtnTriggers:$gameButtonTriggers")
        LogHelper.d(TAG, "parseTriggers recordEvents: $recordEvents")
    }

    /**
     * Adds triggerMode only to a non-empty "gameButton" node; a JSONException from put is caught
     * and printed.
     */
    private fun parseGameButtonList(data: JSONObject, mode: Int) {
        try {
            val currGameBtnInfo: JSONObject? = getJsonObject("gameButton", data);
            if (currGameBtnInfo != null && currGameBtnInfo.length() > 0) {
                currGameBtnInfo.put("triggerMode", mode)
            }
            LogHelper.i(TAG, "parseGameButtonList currGameBtnInfo: $currGameBtnInfo");
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun parseParams(mode: Int, data: JSONObject?, t: Any?) {

    }

    override fun getName(): String = TAG

    override fun isRepeatable(): Boolean = true
}
