/*
 * Holds thirteen nullable text values in a data class that also implements BaseEntityInterface.
 */
package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * Any field may be null, so callers must handle absent text; equality compares all thirteen
 * values.
 */
data class ShowInfo(
    val feedback: String?,
    val go_now: String?,
    val leave_opinion: String?,
    val leave_review: String?,
    val maybe_later: String?,
    val rate_game: String?,
    val submit_now: String?,
    val suggestion: String?,
    val tap_to_rate: String?,
    val thanks_feedback: String?,
    val thanks_positive: String?,
    val input_suggest: String?,
    val not_yet: String?
) : BaseEntityInterface
