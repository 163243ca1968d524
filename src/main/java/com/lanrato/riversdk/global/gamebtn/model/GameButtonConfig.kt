/*
 * Wraps a game-button server response and checks whether it carries usable data.
 */
package com.lanrato.riversdk.global.gamebtn.model

data class GameButtonConfig(
        val code: Int,
        val data: GameButtonList?,
        val msg: String?,
        val result: Int
){
    var triggerMode: Int = 0
        private set

    val isValid: Boolean
        get() = result == 1 && data != null

    /**
     * A null list counts as size 0, so it is valid only with at least one button.
     */
    val isDataValid: Boolean get() {
        return isValid && (data?.list?.size ?: 0) > 0
    }
}
