package com.lanrato.riversdk.global.resource

import com.lanrato.riversdk.variant.DefaultVariantConfig
import com.lanrato.riversdk.variant.VariantConfig

/**
 * The variant ResourceRegistry loads by name: the @SdkVariant class of this build.
 */
class ConcreteVariant : VariantConfig by DefaultVariantConfig()
