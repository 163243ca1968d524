/*
 * Pairs an integer result code with a purchase token that may be null; the companion defines three
 * code values.
 */
package com.lanrato.riversdk.billing

data class PurchaseResult constructor(val code: Int, val purchaseToken: String?) {

    override fun toString(): String = "EapInAppMsgsResult(code=$code, purchaseToken=$purchaseToken)"

    companion object{
        const val CODE_NONE:Int=0
        const val CODE_ONE:Int=1
        const val CODE_TWO:Int=2
    }
}
