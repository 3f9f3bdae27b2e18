/*
 * Converts chapter metadata into player chapters with times relative to the window offset. Visible
 * entries are shifted, sorted by start then title, and de-duplicated. Each then takes its end from
 * its own valid end, the next chapter's start, or the duration, capped at the duration.
 */
package com.bririro.player

import androidx.media3.common.C
import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.Chapter

fun mapChapterMetadata(
    metadata: Metadata?,
    windowOffsetMs: Long,
    durationMs: Long
): List<PlayerChapter> {
    val sortedCandidates = metadata
        ?.getEntriesOfType(Chapter::class.java)
        .orEmpty()
        .mapNotNull { chapter ->
            val startMs = chapter.startTimeMs
            // Entries starting before the window offset would get negative times, so they are
            // dropped.
            if (chapter.isHidden || startMs == C.TIME_UNSET || startMs - windowOffsetMs < 0L) {
                return@mapNotNull null
            }
            ChapterCandidate(
                title = chapter.title?.value?.trim().orEmpty(),
                startTimeMs = startMs - windowOffsetMs,
                explicitEndTimeMs = chapter.endTimeMs.takeIf { it != C.TIME_UNSET }?.minus(windowOffsetMs)
            )
        }
        .sortedWith(compareBy<ChapterCandidate> { it.startTimeMs }.thenBy { it.title })
        .distinctBy { it.startTimeMs to it.title }

    return sortedCandidates.mapIndexed { index, chapter ->
        val nextStartMs = sortedCandidates.getOrNull(index + 1)?.startTimeMs
        // Example: start 1000 with an explicit end of 500 falls back to the next start, say 4000.
        val inferredEndMs = chapter.explicitEndTimeMs
            ?.takeIf { endTimeMs -> endTimeMs > chapter.startTimeMs }
            ?: nextStartMs
            ?: durationMs.takeIf { total -> total > chapter.startTimeMs }
        val endMs = inferredEndMs
            ?.takeIf { endTimeMs -> endTimeMs > chapter.startTimeMs }
            ?.let { endTimeMs ->
                if (durationMs > chapter.startTimeMs) endTimeMs.coerceAtMost(durationMs) else endTimeMs
            }

        PlayerChapter(
            index = index + 1,
            title = chapter.title.ifBlank { "Chapter ${index + 1}" },
            startTimeMs = chapter.startTimeMs,
            endTimeMs = endMs
        )
    }
}
