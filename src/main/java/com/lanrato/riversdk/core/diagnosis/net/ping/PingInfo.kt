/*
 * Holds one ping diagnosis result for a host: timing and loss statistics are strings, and packets
 * sent and received are integers, with 10 packets sent by default.
 */
package com.lanrato.riversdk.core.diagnosis.net.ping

import com.lanrato.riversdk.core.base.BaseEntityInterface

data class PingInfo(
    val method: String = "ping",
    val host_ip: String,//远端地址的IP
    val host: String, //远端地址的域名
    val max: String,
    val min: String,
    val avg: String,
    val stddev: String, //标准差
    val loss: String,
    val count: Int = 10,  //发包个数
    val size: String = "64byte",      //发包字节数
    val responseNum: Int,               //收包个数
    val interval: String = "200ms",     //发包间隔
    val timestamp: String
) : BaseEntityInterface
