package com.lanrato.riversdk.callback

/**
 * Resupply outcome for the game, plus the player's wish to contact customer service.
 */
interface ContactServiceAction<T> : ResupplyCallback<T> {
    fun onContactService()
}
