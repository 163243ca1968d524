package com.lanrato.riversdk.network.filter

/**
 * Marks an object that decides, per request, how the request is treated.
 */
interface RequestFilter
