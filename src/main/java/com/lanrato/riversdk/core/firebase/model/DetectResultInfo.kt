package com.lanrato.riversdk.core.firebase.model

import androidx.annotation.Keep

/**
 * Results of the push checks, sent to the page as JSON.
 */
@Keep
data class DetectResultInfo(val detectList: List<DetectEntity>)
