/*
 * Holds the Twitter values that CloudSettingsManager.getTwitterSettings reads back from its store.
 */
package com.lanrato.riversdk.settings

data class TwitterSettings(
        var consumerKey: String?,
        var consumerSecret: String?,
        var isTwitterShareBySystem: Int,
        var twLoginType: Int
)
