/*
 * Holds five device identifier strings as an immutable value, and its string form lists each under
 * a DeviceIdResult label.
 */
package com.lanrato.riversdk.envcheck

data class ConfigInfo (
  val deviceId: String,         // deviceId
  val gsfId: String,            // gsfid
  val androidId: String,        // androidId
  val mediaDrmId: String,       // mediaDrmId
  val gaId: String,             // gaId
) {
  override fun toString(): String {
    return "DeviceIdResult(deviceId=$deviceId, gsfId=$gsfId, androidId=$androidId, mediaDrmId=$mediaDrmId, gaId=$gaId)"
  }
}
