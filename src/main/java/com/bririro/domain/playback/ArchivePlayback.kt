package com.bririro.domain.playback

import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program

private const val MILLIS_PER_DAY = 24L * 60L * 60L * 1000L

/**
 * Whether a replay (catch-up) request can be built for a channel at all, before any programme is
 * chosen.
 */
data class ArchivePlaybackCapability(
    val canBuildReplayCandidate: Boolean
)

/**
 * A channel can replay only when its provider marked it catch-up capable and it has a stream to
 * build the replay from.
 */
fun Channel.archivePlaybackCapability(): ArchivePlaybackCapability = ArchivePlaybackCapability(
    canBuildReplayCandidate = catchUpSupported && streamUrl.isNotBlank()
)

/**
 * A programme plays from the archive once it has ended, when the channel can replay or the
 * programme itself is marked archived, and, for a channel with a catch-up window, when it started
 * within the last catchUpDays days.
 */
fun Channel.isArchivePlayable(program: Program, now: Long = System.currentTimeMillis()): Boolean {
    if (!archivePlaybackCapability().canBuildReplayCandidate && !program.hasArchive) return false
    if (program.endTime > now || program.endTime <= program.startTime) return false
    if (catchUpDays > 0 && program.startTime < now - catchUpDays * MILLIS_PER_DAY) return false
    return true
}
