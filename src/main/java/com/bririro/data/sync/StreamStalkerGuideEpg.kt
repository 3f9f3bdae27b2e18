/*
 * Streams the guide of one Stalker channel, requested by its key, and hands each program to
 * onStalkerGuideProgram. The shared sets, counters and insert buffer all belong to the caller.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Result

import kotlin.jvm.internal.Ref

/**
 * Returns streamEpg's Result unchanged. Rows still buffered below the 5000 threshold are not
 * flushed here, so the caller must flush them.
 */
internal suspend fun StalkerProvider.streamStalkerGuideEpg(
    request: ProviderEpgSyncExecutor.StalkerGuideRequest,
    foreignChannelIds: MutableSet<String>,
    replacedChannelKeys: MutableSet<String>,
    importedProgramCount: Ref.IntRef,
    perChannelRecordCount: Ref.IntRef,
    insertBuffer: MutableList<ProgramEntity>,
    provider: LegacyProvider,
    executor: ProviderEpgSyncExecutor
): Result<Int> =
    streamEpg(request.channelKey) { program ->
        onStalkerGuideProgram(
            request = request,
            foreignChannelIds = foreignChannelIds,
            replacedChannelKeys = replacedChannelKeys,
            importedProgramCount = importedProgramCount,
            perChannelRecordCount = perChannelRecordCount,
            insertBuffer = insertBuffer,
            provider = provider,
            executor = executor,
            program = program
        )
    }
