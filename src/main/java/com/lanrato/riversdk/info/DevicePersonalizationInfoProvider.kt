package com.lanrato.riversdk.info

import java.util.TimeZone

/** Settings the user picked on the device. */
class DevicePersonalizationInfoProvider {

    /** Id of the default time zone, e.g. "Europe/Berlin". */
    fun getTimeZone(): String = TimeZone.getDefault().id
}
