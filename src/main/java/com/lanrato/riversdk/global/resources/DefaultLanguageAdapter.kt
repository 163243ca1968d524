package com.lanrato.riversdk.global.resources

/**
 * Fallback language adapter; configured numbers are locale ids as they are.
 */
open class DefaultLanguageAdapter : LanguageAdapter()
