/*
 * Describes one media chapter; a null endTimeMs leaves its end unspecified.
 */
package com.bririro.player

data class PlayerChapter(
    val index: Int,
    val title: String,
    val startTimeMs: Long,
    val endTimeMs: Long?
)
