/*
 * Computes a programme's elapsed share as a 0–1 fraction; empty or reversed windows give 0.
 */
@file:JvmName("CatalogChannelProgressTickerKt")

package com.bririro.feature.catalog.presentation.components

internal fun channelProgressFraction(nowMs: Long, startTimeMs: Long, endTimeMs: Long): Float {
    val duration = endTimeMs - startTimeMs
    if (duration <= 0L) return 0f
    return ((nowMs - startTimeMs).toFloat() / duration.toFloat()).coerceIn(0f, 1f)
}
