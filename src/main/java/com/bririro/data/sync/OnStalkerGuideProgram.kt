/*
 * Handles one program from a per-channel Stalker guide stream. Programs without a positive
 * duration are dropped, and the rest are rekeyed to the requested channel and provider and added
 * to the shared buffer. Records and other channel ids are counted, and a guide that looks broken
 * throws. The buffer is flushed through syncStalkerPortalEpgFlushPrograms once it reaches 5000
 * rows.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.mapper.toEntity
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Program

import kotlin.jvm.internal.Ref

internal suspend fun onStalkerGuideProgram(
    request: ProviderEpgSyncExecutor.StalkerGuideRequest,
    foreignChannelIds: MutableSet<String>,
    replacedChannelKeys: MutableSet<String>,
    importedProgramCount: Ref.IntRef,
    perChannelRecordCount: Ref.IntRef,
    insertBuffer: MutableList<ProgramEntity>,
    provider: LegacyProvider,
    executor: ProviderEpgSyncExecutor,
    program: Program
) {
    // A program ending at or before its start, such as a zero-length one, is skipped before
    // anything is counted.
    if (program.endTime <= program.startTime) return
    // One foreign id is tolerated, but a second distinct one makes the set size 2 and triggers the
    // throw below.
    if (program.channelId != request.channelKey) {
        foreignChannelIds += program.channelId
    }
    insertBuffer += program.copy(channelId = request.channelKey, providerId = provider.id).toEntity()
    perChannelRecordCount.element += 1
    // Too many records, or records for more than one other channel, mean the per-channel guide is unusable
    if (
        perChannelRecordCount.element >= 5000 ||
        foreignChannelIds.size > 1
    ) {
        throw ProviderEpgSyncExecutor.StalkerBrokenPerChannelEpgException(request.channelName)
    }
    if (insertBuffer.size >= 5000) {
        syncStalkerPortalEpgFlushPrograms(
            chunk = insertBuffer,
            replacedChannelKeys = replacedChannelKeys,
            importedProgramCount = importedProgramCount,
            provider = provider,
            executor = executor
        )
        // The buffer itself was passed as the chunk, so it is cleared only after the flush has
        // returned.
        insertBuffer.clear()
    }
}
