package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * tracker
 * 对象数据
 * @property isRate 评分按钮点击
 */
data class RateStarData(
        var isRate: Boolean = false
): BaseEntityInterface
