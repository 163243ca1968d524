package com.lanrato.riversdk.global.gamebtn.model

data class GameButtonConfig(
        val code: Int,
        val data: GameButtonList?,
        val msg: String?,
        val result: Int
){
    var triggerMode: Int = 0
        private set

    fun isValid(): Boolean {
        return result == 1 && data != null
    }

    fun isDataValid(): Boolean {
        // A null list counts as empty, so this needs at least one entry.
        return isValid() && (data?.list?.size ?: 0) > 0
    }
}
