/*
 * Bundles a stream id, start and end, and an optional source URL and catch-up template.
 */
package com.bririro.domain.provider

data class CatchUpRequest(
    val streamId: Long,
    val start: Long,
    val end: Long,
    val sourceStreamUrl: String? = null,
    val sourceCatchUpTemplate: String? = null
)
