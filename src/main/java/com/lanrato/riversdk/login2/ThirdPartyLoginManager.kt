package com.lanrato.riversdk.login2

/**
 * Login manager for user mode "3".
 */
class ThirdPartyLoginManager : DefaultLoginManager()
