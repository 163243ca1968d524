package com.lanrato.riversdk.callback

import com.lanrato.riversdk.resupply.ResupplyInfo

/**
 * Outcome of one resupply (re-delivery) of a store purchase.
 */
interface ResupplyCallback<T> {
    fun onResupplySuccess(result: T?, resupplyInfo: ResupplyInfo?)

    fun onResupplyFailure(error: String?, resupplyInfo: ResupplyInfo?)

    fun onResupplyCancel()
}
