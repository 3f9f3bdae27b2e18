/*
 * Imports the portal's bulk guide. streamBulkEpg feeds each program to a handler that maps the
 * portal's channel id to a local channel key, buffers the rekeyed entity and records the key. Full
 * buffers go through syncStalkerPortalEpgFlushPrograms, which shares replacedChannelKeys and
 * importedProgramCount with the per-channel path. Rows below the threshold stay buffered for the
 * caller.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.mapper.toEntity
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Result

import kotlin.jvm.internal.Ref

/**
 * Calls streamBulkEpg with windowHours set to 6. bulkChannelIds ends up holding every channel key
 * that received at least one record.
 */
internal suspend fun StalkerProvider.syncStalkerBulkEpg(
    aliasToChannelKey: Map<String, String>,
    bulkChannelIds: MutableSet<String>,
    replacedChannelKeys: MutableSet<String>,
    importedProgramCount: Ref.IntRef,
    insertBuffer: MutableList<ProgramEntity>,
    provider: LegacyProvider,
    executor: ProviderEpgSyncExecutor
): Result<Int> =
    streamBulkEpg(
        windowHours = 6,
        onProgram = bulkEpgRecordHandler(
            aliasToChannelKey = aliasToChannelKey,
            bulkChannelIds = bulkChannelIds,
            replacedChannelKeys = replacedChannelKeys,
            importedProgramCount = importedProgramCount,
            insertBuffer = insertBuffer,
            provider = provider,
            executor = executor
        )
    )

/**
 * Takes each bulk guide record of a channel the portal names by one of its aliases, stored under
 * the channel's key; the buffer is flushed every 5000 rows.
 */
internal fun bulkEpgRecordHandler(
    aliasToChannelKey: Map<String, String>,
    bulkChannelIds: MutableSet<String>,
    replacedChannelKeys: MutableSet<String>,
    importedProgramCount: Ref.IntRef,
    insertBuffer: MutableList<ProgramEntity>,
    provider: LegacyProvider,
    executor: ProviderEpgSyncExecutor
): suspend (com.bririro.domain.model.Program) -> Unit = { program ->
    aliasToChannelKey[program.channelId]?.let { channelKey ->
        bulkChannelIds += channelKey
        // If the map holds alias "a" for key "k", a program with channelId "a" is stored under
        // "k". Ids missing from the map are dropped without notice.
        insertBuffer += program.copy(channelId = channelKey, providerId = provider.id).toEntity()
        if (insertBuffer.size >= 5000) {
            // A copy of the buffer is flushed, so clearing the buffer afterwards cannot alter the
            // rows being inserted.
            syncStalkerPortalEpgFlushPrograms(insertBuffer.toList(), replacedChannelKeys, importedProgramCount, provider, executor)
            insertBuffer.clear()
        }
    }
}
