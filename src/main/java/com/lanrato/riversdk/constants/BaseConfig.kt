package com.lanrato.riversdk.constants

/**
 * Base of an SDK variant's configuration constants (GlobalConfig).
 */
open class BaseConfig
