/*
 * Writes one chunk of program rows. A channel's old rows for the provider are deleted only the
 * first time the channel enters replacedChannelKeys, so later chunks append instead of wiping
 * earlier ones.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.ProgramEntity
import com.bririro.domain.model.LegacyProvider

import kotlin.jvm.internal.Ref

internal suspend fun syncStalkerPortalEpgFlushPrograms(
    chunk: List<ProgramEntity>,
    replacedChannelKeys: MutableSet<String>,
    importedProgramCount: Ref.IntRef,
    provider: LegacyProvider,
    executor: ProviderEpgSyncExecutor
) {
    chunk.map { it.channelId }.distinct().forEach { channelId ->
        if (replacedChannelKeys.add(channelId)) {
            executor.programDao.deleteForChannel(provider.id, channelId)
        }
    }
    executor.programDao.insertAll(chunk)
    // Counts every inserted row, including rows for channels that were already replaced.
    importedProgramCount.element += chunk.size
}
