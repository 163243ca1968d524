package com.lanrato.riversdk.login2

/**
 * Login manager for user mode "1" in Korea privacy mode.
 */
class GoogleLoginManager : DefaultLoginManager()
