package com.lanrato.riversdk.privacy

import android.app.Activity
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.privacyprocessor.PrivacyChain
import com.lanrato.riversdk.global.privacy.model.ProtocolRuleConfig
import com.lanrato.riversdk.privacyflow.PrivacyFlowEvent
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.privacychain.PrivacyAcceptListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PrivacyConsentManager {

    /**
     * Conflated, so only the newest pending event is kept and older unhandled ones are dropped.
     */
    private val eventChannel = Channel<PrivacyFlowEvent>(Channel.CONFLATED)

    private val eventFlow: Flow<PrivacyFlowEvent> = eventChannel.receiveAsFlow()

    /** The user whose consent dialog was shown last. */
    private var shownUserId: String? = null

    init {
        //使用后台线程进行数据处理
        CoroutineScope(Dispatchers.Default).launch {
            // The filter compares only the user, so a later event for that user with a different
            // list or position is ignored once the dialog was shown for that user.
            eventFlow
                //去重，比较用户账号的唯一标识
                .filter { it.userId != shownUserId }
                .collect { event ->
                    //延迟弹出
                    delay(100)
                    //获取当前的activity
                    val currentActivity = RiverSDKApplicationProxy.getCurrentActivity()
                    // An event skipped here is not retried, but the user's next event is let through.
                    if (currentActivity != null && TimeUtils.isActivityValid(currentActivity)) {
                        shownUserId = event.userId
                        showConsentDialog(currentActivity, event)
                    }
                }
        }
    }

    /**
     * Sending on a conflated channel never suspends, so the returned job finishes at once.
     */
    fun postEvent(userId: String, privacyList: List<ProtocolRuleConfig>, triggerPosition: Int): Job {
        return CoroutineScope(Dispatchers.Default).launch {
            eventChannel.send(PrivacyFlowEvent(userId, privacyList, triggerPosition))
        }
    }

    private suspend fun showConsentDialog(activity: Activity, event: PrivacyFlowEvent) {
        // The dialog is shown on the main thread.
        withContext(Dispatchers.Main) {
            PrivacyChain.checkPrivacy(
                activity,
                event.privacyList,
                event.triggerPosition,
                object : PrivacyAcceptListener {
                    override fun onRefused() {
                        //用户拒绝隐私协议
                        TimeUtils.exitApplication()
                    }

                    override fun onAccepted() {}
                })
        }
    }
}
