/*
 * Builds a map from guide key to programmes in the time window for one provider, following that
 * provider's guide source policy. Channel mappings are loaded in batches of 500 and filtered by
 * the policy. External mappings are resolved first, one programme query set per EPG source.
 * Provider-native mappings then fill only the keys still missing. A key is the stream id as text
 * when it is positive, otherwise the trimmed EPG channel id.
 */
package com.bririro.data.epg

import com.bririro.data.mapper.toDomain
import com.bririro.data.mapper.toDomainProgram
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.Program

internal suspend fun EpgResolutionEngine.resolveGuideProgrammes(
    channelIds: List<Long>,
    providerId: Long,
    startTime: Long,
    endTime: Long
): Map<String, List<Program>> {
    // With no channels there is nothing to query, so every DAO call is skipped.
    if (channelIds.isEmpty()) return emptyMap()

    val snapshotConfig = providerSnapshotDao.getConfig(providerId)
    // A provider with no stored config is treated as AUTO.
    val sourcePolicy = snapshotConfig?.guideSourcePolicy ?: GuideSourcePolicy.AUTO
    if (sourcePolicy == GuideSourcePolicy.DISABLED) return emptyMap()

    // Batches of 500 keep each query's id list bounded: 1200 ids become queries of 500, 500 and
    // 200.
    val mappings = channelIds.chunked(500).flatMap { batch ->
        channelEpgMappingDao.getForChannels(providerId, batch)
    }.filter { mapping ->
        isMappingAllowed(mapping, sourcePolicy)
    }

    if (mappings.isEmpty()) return emptyMap()

    // Keyed by channel id for the joins below; a mapping whose channel has no lookup row is
    // skipped.
    val channelLookups = channelIds.chunked(500).flatMap { batch ->
        channelDao.getGuideLookupsByIds(batch)
    }.associateBy { it.id }

    // Insertion order keeps external results ahead of provider-native ones.
    val resolvedGuideByChannelId = linkedMapOf<String, List<Program>>()
    mappings
        .filter { it.sourceType == "EXTERNAL" && it.epgSourceId != null && it.xmltvChannelId != null }
        .groupBy { it.epgSourceId!! }
        .forEach { (epgSourceId, sourceMappings) ->
            val xmltvIds = sourceMappings.map { it.xmltvChannelId!! }.distinct()
            val programmatic = if (xmltvIds.size <= 500) {
                epgProgrammeDao.getForChannels(epgSourceId, xmltvIds, startTime, endTime)
            } else {
                xmltvIds.chunked(500).flatMap { xmltvBatch ->
                    epgProgrammeDao.getForChannels(epgSourceId, xmltvBatch, startTime, endTime)
                }
            }.groupBy { it.xmltvChannelId }

            sourceMappings.forEach { mapping ->
                val channel = channelLookups[mapping.providerChannelId] ?: return@forEach
                // A stream id of 42 gives the key "42". A stream id of 0 with an EPG id of " abc "
                // gives "abc". A blank EPG id drops the mapping.
                val guideKey = if (channel.streamId > 0) {
                    channel.streamId.toString()
                } else {
                    channel.epgChannelId
                        ?.trim()
                        ?.takeIf(String::isNotEmpty)
                        ?: return@forEach
                }
                // If two external mappings produce the same key, the one processed last overwrites
                // the earlier list.
                val programs = programmatic[mapping.xmltvChannelId]
                    .orEmpty()
                    .map { it.toDomainProgram(providerId) }
                    .sortedBy { it.startTime }
                // Empty lists are never stored, so a key with no programmes stays open for
                // provider-native data.
                if (programs.isNotEmpty()) {
                    resolvedGuideByChannelId[guideKey] = programs
                }
            }
        }

    // Provider-native rows are used only when allowsProviderNativeMappings accepts the policy.
    val providerNativeMappings = if (allowsProviderNativeMappings(sourcePolicy)) {
        mappings.filter {
            it.sourceType == "PROVIDER" && it.xmltvChannelId != null
        }
    } else {
        emptyList()
    }
    if (providerNativeMappings.isEmpty()) return resolvedGuideByChannelId

    val providerXmltvIds = providerNativeMappings
        .mapNotNull { it.xmltvChannelId }
        .distinct()
    // The rows are grouped by their domain channelId, which is matched against each mapping's
    // xmltvChannelId.
    val providerProgrammesByChannelId = if (providerXmltvIds.size <= 500) {
        programDao.getForChannelsSync(providerId, providerXmltvIds, startTime, endTime)
    } else {
        providerXmltvIds.chunked(500).flatMap { xmltvBatch ->
            programDao.getForChannelsSync(providerId, xmltvBatch, startTime, endTime)
        }
    }.map { it.toDomain() }.groupBy { it.channelId }

    // Provider-native programmes only fill guide keys that no external source resolved.
    providerNativeMappings.forEach { mapping ->
        val channel = channelLookups[mapping.providerChannelId] ?: return@forEach
        val guideKey = if (channel.streamId > 0) {
            channel.streamId.toString()
        } else {
            channel.epgChannelId
                ?.trim()
                ?.takeIf(String::isNotEmpty)
                ?: return@forEach
        }
        if (resolvedGuideByChannelId.containsKey(guideKey)) return@forEach
        val programs = providerProgrammesByChannelId[mapping.xmltvChannelId]
            .orEmpty()
        // Unlike the external lists, these are not sorted here and keep the order the DAO returns.
        if (programs.isNotEmpty()) {
            resolvedGuideByChannelId[guideKey] = programs
        }
    }

    return resolvedGuideByChannelId
}
