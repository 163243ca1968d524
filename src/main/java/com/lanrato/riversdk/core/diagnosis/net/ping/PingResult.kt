/*
 * Holds one ping diagnosis record: session, account, device and network context, plus the target
 * ip and its PingInfo.
 */
package com.lanrato.riversdk.core.diagnosis.net.ping

import com.lanrato.riversdk.core.base.BaseEntityInterface

data class PingResult(val plat:String,
                      val sid:String,
                      val traceid:String,
                      val account:String,
                      val equip:String,
                      val netOperator: String,
                      val netType: String,
                      val netDns: String,
                      val ip:String,
                      val pingInfo: PingInfo
): BaseEntityInterface {
    /**
     * Declared outside the constructor, so the generated equals, hashCode and copy ignore it; it
     * starts empty and is set after construction.
     */
    var time:String = ""

    /**
     * Overridden so the printed form also includes time, which the generated toString would leave
     * out.
     */
    override fun toString(): String {
        return "PingResult(plat='$plat', sid='$sid', traceid='$traceid', account='$account', equip='$equip', " +
                "netOperator='$netOperator', netType='$netType', netDns='$netDns', ip='$ip', time='$time', pingInfo=$pingInfo)"
    }
}
