package com.lanrato.riversdk.global.resources

/**
 * Resource strategy for languages. Maps a configured language number to a locale id.
 */
abstract class LanguageAdapter : ResourceStrategy() {
    open fun toLocaleId(id: Int): Int {
        return id
    }
}
