/*
 * Holds fixed placeholder instances of check result, config, device info, values and environment
 * module, created once and returned unchanged by each getter.
 */
package com.lanrato.riversdk.defaults

import com.lanrato.riversdk.component.Component
import com.lanrato.riversdk.envcheck.ConfigInfo
import com.lanrato.riversdk.envcheck.DeviceInfo
import com.lanrato.riversdk.envcheck.EnvModule
import com.lanrato.riversdk.signal.CheckResult

object CheckResults {
    private const val EMPTY: String = ""
    const val DEFAULT_VALUE: String = ""
    /**
     * Stub module with an empty name, whose findComponent returns null for any class asked for.
     */
    private val defaultEnvModule: EnvModule = object : EnvModule {
        override fun name(): String = ""
        override fun <T : Component<*>> findComponent(clazz: Class<T>): T? = null
    }
    private val defaultConfigInfo: ConfigInfo = ConfigInfo(EMPTY, EMPTY, EMPTY, EMPTY, EMPTY)
    private val emptyValues: Map<String, String> = emptyMap()
    private val defaultResult: CheckResult = CheckResult(EMPTY, "0")
    /**
     * Device fields are set to "-1", while the config fields above are empty strings.
     */
    private val defaultDeviceInfo: DeviceInfo = DeviceInfo("-1", "-1", "-1", "-1", "-1", "-1")

    val result: CheckResult get() = defaultResult
    val configInfo: ConfigInfo get() = defaultConfigInfo
    val deviceInfo: DeviceInfo get() = defaultDeviceInfo
    val values: Map<String, String> get() = emptyValues
    val envModule: EnvModule get() = defaultEnvModule
}
