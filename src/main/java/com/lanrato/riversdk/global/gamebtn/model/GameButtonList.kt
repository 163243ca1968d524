/*
 * Holds the optional list of game buttons from the server response.
 */
package com.lanrato.riversdk.global.gamebtn.model

data class GameButtonList(
        val list: List<GameButton>?
){
    override fun toString(): String {
        return "GameButtonList{list=$list}"
    }

    data class GameButton(
        val id: Int,
        val gameButtonId: Int,
        val showRedPoint: Boolean = false,
        var url: String?
    ) {
        /**
         * An empty or null url makes the button invalid.
         */
        val isValid: Boolean get() {
            return url.isNullOrEmpty().not()
        }
    }
}
