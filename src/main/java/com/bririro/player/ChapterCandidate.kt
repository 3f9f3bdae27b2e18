/*
 * Holds one chapter entry's title, offset start and optional end.
 */
package com.bririro.player

internal data class ChapterCandidate(
    val title: String,
    val startTimeMs: Long,
    val explicitEndTimeMs: Long?
)
