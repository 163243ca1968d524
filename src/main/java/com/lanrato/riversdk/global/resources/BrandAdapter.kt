package com.lanrato.riversdk.global.resources

/**
 * Resource strategy for a brand. Subclasses supply the brand name.
 */
abstract class BrandAdapter : ResourceStrategy() {

    /**
     * Get the current brand name
     */
    abstract val brandName: String
}
