/*
 * Takes the "gameButton" object from server data, tags it with the trigger mode, and hands it to
 * GameButtonManager in init. execute calls the game callback for a valid activity and reports (1,
 * "success"); otherwise it reports (0, "invalid activity"). isActivated is true only while a
 * config is held, and the action is repeatable.
 */
package com.lanrato.riversdk.popup

import android.content.Context
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.gamebutton.GameButtonManager
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

class GameButtonAction(
    actionName: String
) : BaseAction(actionName) {
    private val typeName = "GameButtonAction"

    private var roleInfo: RoleData? = null
    private var gameButtonInfo: JSONObject? = null

    override fun getName(): String = typeName

    override fun isRepeatable(): Boolean = true

    override fun getPriority(): Int = 2

    override fun isActivated(): Boolean {
        return gameButtonInfo != null
    }

    /**
     * 从服务器数据获取配置信息
     */
    override fun parseParams(triggerMode: Int, data: JSONObject?, extra: Any?) {
        // Replaced on every call; an extra that is not a RoleData sets it to null.
        roleInfo = extra as? RoleData
        // When data is null, the previous gameButtonInfo is kept. An empty "gameButton" object is
        // treated as absent and clears it.
        data?.let {
            var gameBtnJson = getJsonObject("gameButton", it)
            gameBtnJson = if (gameBtnJson != null && gameBtnJson.length() > 0) gameBtnJson else null
            gameBtnJson?.run {
                // The trigger mode travels inside the config that init passes to
                // GameButtonManager.
                put("triggerMode", triggerMode) // 记录游戏按钮的触发模式
            }
            gameButtonInfo = gameBtnJson
        }
        LogHelper.i(
            typeName,
            "mode=$triggerMode gameBtnInfo:${StringUtils.toLogString(gameButtonInfo)}"
        )
    }

    /**
     * 初始化
     */
    override fun init(context: Context?) {
        // Does nothing until parseParams has stored a non-empty config.
        gameButtonInfo?.let {
            // 设置游戏按钮配置
            GameButtonManager.setGameBtnConfig(context, 1, it)
        }
    }

    override fun execute(context: Context?, trigger: Trigger, callback: FinishListener?) {
        // The callback is still invoked on this path, so the caller always gets a result.
        if (!isValidActivity(context)) {
            callback?.onFinished(
                0,
                "invalid activity",
                this,
                trigger
            )
            return
        }
        GameButtonManager.invokeGameCallback(context)
        callback?.onFinished(
            1,
            "success",
            this,
            trigger
        )
    }
}
