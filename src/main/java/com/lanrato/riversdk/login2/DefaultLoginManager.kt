package com.lanrato.riversdk.login2

/**
 * Login manager used when no special user mode is configured.
 */
open class DefaultLoginManager : GlobalLoginManager()
