/*
 * Turns a list of protocol rules into a linked chain of MinorPrivacyProcesser objects, one per
 * rule with a usable http or https URL, and starts it with a PrivacyDialogRequest that carries the
 * trigger position and callback. When the list is empty or no processor can be built, the callback
 * is accepted at once without any dialog. Unless the trigger position is 3, the head of the chain
 * is wrapped in a PrivacyDialogPresenter before processing starts.
 */
package com.lanrato.riversdk.privacyprocessor

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.global.privacy.model.ProtocolRuleConfig
import com.lanrato.riversdk.privacychain.PrivacyAcceptListener
import com.lanrato.riversdk.privacychain.PrivacyDialogRequest
import com.lanrato.riversdk.privacychain.PrivacyProcesser
import java.lang.ref.WeakReference

object PrivacyChain {
    const val TAG = "PrivacyExt"


    private fun buildProcessorChain(
        activity: Activity,
        privacyList: List<ProtocolRuleConfig>,
        triggerPosition: Int
    ): PrivacyProcesser? {
        LogHelper.d(TAG, "buildProcessorChain current: $activity privacyList: $privacyList triggerPosition: $triggerPosition")
        var processer: PrivacyProcesser? = buildChain(privacyList, WeakReference(activity))
        processer?.let {
            if (triggerPosition != 3) {
                processer = PrivacyDialogPresenter(activity, it)
            }
        }
        return processer
    }

    private fun buildChain(
        privacyList: List<ProtocolRuleConfig>,
        weakActivity: WeakReference<Activity>
    ): PrivacyProcesser? {
        var processer: PrivacyProcesser? = null

        // Iterating in reverse makes the first list entry the head. For [A, B, C], C is built with
        // no next processor, then B wraps C and A wraps B, so A handles the request first. Entries
        // with invalid URLs are skipped and the remaining ones stay linked.
        privacyList.reversed().forEach { privacyConfig ->
            LogHelper.d(TAG, "processor $processer privacyConfig: $privacyConfig")
            // Validate URLs
            if (!isValidUrl(privacyConfig.protocolUrl)) {
                LogHelper.w("GlobalLoginManager", "Invalid protocol URL: ${privacyConfig.protocolUrl}")
                return@forEach
            }

            val activity = weakActivity.get()
            if (activity == null) {
                LogHelper.w("GlobalLoginManager", "Activity recycled during chain building")
                processer = null
                return@forEach
            }
            LogHelper.w("GlobalLoginManager", "Building processor chain for activity: $activity processer: $processer privacyConfig: $privacyConfig")
            processer = MinorPrivacyProcesser(activity, processer, privacyConfig)
        }
        return processer
    }

    /**
     * 执行相应的隐私协议
     */
    fun checkPrivacy(
        activity: Activity,
        privacyList: List<ProtocolRuleConfig>,
        triggerPosition: Int,
        privacyCallback: PrivacyAcceptListener
    ) {
        if (privacyList.isEmpty()) {
            privacyCallback.onAccepted()
            return
        }
        // 有协议需要检测是否已签署
        val rootProcessor = buildProcessorChain(
            activity,
            privacyList,
            triggerPosition = triggerPosition
        )
        // A null root means no processor could be built, so there is nothing to ask and the
        // request counts as accepted.
        if (rootProcessor == null) {
            privacyCallback.onAccepted()
            return
        }
        rootProcessor.process(
            PrivacyDialogRequest(
                PrivacyDialogRequest.EventParams(
                    triggerPosition,
                    privacyCallback
                )
            )
        )
    }

    fun isValidUrl(url: String): Boolean {
        if (url.isBlank()) return false
        val urlRegex = "^(https?|ftp)://[^\\s/$.?#].[^\\s]*\$"
        return if (!urlRegex.toRegex().matches(url)) {
            false
        } else {
            try {
                val uri = java.net.URI(url)
                (uri.scheme == "http" || uri.scheme == "https") &&
                        !uri.host.isNullOrBlank()
            } catch (e: java.net.URISyntaxException) {
                false
            }
        }
    }
}
