/*
 * Holds an HLS key's method and URI, with an optional IV that defaults to null.
 */
package com.bririro.data.manager.recording

internal data class HlsKey(
    val method: String,
    val uri: String,
    val iv: String? = null
)
