package com.lanrato.riversdk.core.base

/**
 * Marker for plain data models.
 */
interface BaseEntityInterface
