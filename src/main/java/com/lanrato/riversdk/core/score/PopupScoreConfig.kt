package com.lanrato.riversdk.core.score

/**
 * The rating popup configuration: one entry per TCA action, parsed from the server's JSON array.
 */
class PopupScoreConfig : ArrayList<AppScoreBeanItem>() {

    // Valid when it holds at least one entry.
    fun isValid(): Boolean = isNotEmpty()
}
