/*
 * One HLS segment URI, with an optional key and a media sequence number defaulting to zero.
 */
package com.bririro.data.manager.recording

internal data class HlsSegment(
    val uri: String,
    val key: HlsKey? = null,
    val mediaSequenceNumber: Long = 0L
)
