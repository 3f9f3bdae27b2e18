/*
 * Holds a multi-view channel count, defaulting to zero of four slots.
 */
package com.bririro.feature.live.api

data class LiveMultiViewStatus(
    val channelCount: Int = 0,
    val slotCapacity: Int = 4
)
