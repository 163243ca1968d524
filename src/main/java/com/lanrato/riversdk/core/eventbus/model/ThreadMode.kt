package com.lanrato.riversdk.core.eventbus.model

/**
 * Thread on which a subscriber receives an event.
 */
enum class ThreadMode {
    // On the posting thread.
    POSTING,

    // On the main thread.
    MAIN,

    // On a worker thread when posted from the main thread, else on the posting thread.
    BACKGROUND
}
