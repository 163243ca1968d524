package com.lanrato.riversdk.privacyflow

import com.lanrato.riversdk.global.privacy.model.ProtocolRuleConfig

/**
 * 隐私流程
 */
data class PrivacyFlowEvent(val userId: String,
                 val privacyList: List<ProtocolRuleConfig>,
                 val triggerPosition: Int)
