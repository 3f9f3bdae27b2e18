/*
 * Builds and filters the channel-to-guide mappings of one provider. resolveForProvider reads the
 * provider's channels, their MANUAL mappings and an in-memory index of each assigned external
 * source, then computes at most one automatic mapping for every channel without a manual one. It
 * then deletes the provider's automatic rows and inserts the new ones inside one inTransaction
 * block. isMappingAllowed and allowsProviderNativeMappings filter rows by GuideSourcePolicy, and
 * the companion's constants are the strings stored in sourceType and matchType.
 */
package com.bririro.data.epg

import com.bririro.data.local.TransactionRunner
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.local.dao.ChannelEpgMappingDao
import com.bririro.data.local.dao.EpgChannelDao
import com.bririro.data.local.dao.EpgProgrammeDao
import com.bririro.data.local.dao.ProgramDao
import com.bririro.data.local.dao.ProviderEpgSourceDao
import com.bririro.data.local.dao.ProviderSnapshotDao
import com.bririro.data.local.entity.ChannelEpgMappingEntity
import com.bririro.domain.model.GuideSourcePolicy
import java.text.Normalizer
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Decides where each provider channel's guide comes from (its channel_epg_mappings) and reads the
 * guide through those mappings (resolveGuideProgrammes).
 */
@Singleton
class EpgResolutionEngine @Inject constructor(
    internal val channelDao: ChannelDao,
    internal val channelEpgMappingDao: ChannelEpgMappingDao,
    internal val epgProgrammeDao: EpgProgrammeDao,
    internal val programDao: ProgramDao,
    internal val providerSnapshotDao: ProviderSnapshotDao,
    private val epgChannelDao: EpgChannelDao,
    private val providerEpgSourceDao: ProviderEpgSourceDao,
    private val transactionRunner: TransactionRunner
) {
    /**
     * Maps each channel of the provider afresh; MANUAL mappings stay as the user made them. The
     * provider's external sources are tried in priority order, and the first one that holds the
     * channel's EPG id (EXACT_ID), or else its name (NORMALIZED_NAME), wins. A channel no source
     * holds takes the provider's own guide under its EPG id, or its stream id when it has none.
     */
    suspend fun resolveForProvider(providerId: Long) {
        val channels = channelDao.getByProviderSync(providerId)
        // A channel with a MANUAL row gets no computed mapping, so nothing written here sits
        // beside the user's choice.
        val manualChannelIds = channelEpgMappingDao.getByProvider(providerId)
            .filter { it.matchType == MATCH_MANUAL }
            .mapTo(HashSet()) { it.providerChannelId }
        // Sources are indexed in the order getForProviderSync returns them, and
        // firstNotNullOfOrNull below makes that order the priority.
        val sources = providerEpgSourceDao.getForProviderSync(providerId).map { assignment ->
            val sourceChannels = epgChannelDao.getBySourceId(assignment.epgSourceId)
            // When several source channels normalise to one name, groupBy keeps them in order and
            // first() picks the earliest id: "BBC One" and "bbc-one" both key "bbcone".
            SourceIndex(
                epgSourceId = assignment.epgSourceId,
                ids = sourceChannels.mapTo(HashSet()) { it.channelId },
                idsByName = sourceChannels.groupBy { normalizeChannelName(it.displayName) }
                    .mapValues { (_, rows) -> rows.first().channelId }
            )
        }
        // One timestamp stamps every row of this run.
        val now = System.currentTimeMillis()
        val mappings = channels.filterNot { it.id in manualChannelIds }.mapNotNull { channel ->
            val epgId = channel.epgChannelId?.trim()?.takeIf(String::isNotEmpty)
            val normalizedName = normalizeChannelName(channel.name)
            // Within one source the exact id is tried before the name, but an earlier source's
            // name match still beats a later source's exact id. With no match anywhere, the
            // channel falls back to the provider's guide, keyed by its EPG id or else a positive
            // stream id; streamId 0 with no EPG id gives no mapping, and mapNotNull drops the
            // channel.
            sources.firstNotNullOfOrNull { source ->
                when {
                    epgId != null && epgId in source.ids ->
                        ChannelEpgMappingEntity(
                            providerId = providerId, providerChannelId = channel.id, sourceType = SOURCE_EXTERNAL,
                            epgSourceId = source.epgSourceId, xmltvChannelId = epgId, matchType = MATCH_EXACT_ID,
                            confidence = 1f, updatedAt = now
                        )
                    // An empty normalised name, as from "+++", never matches, even when some
                    // source channel also normalises to empty.
                    normalizedName.isNotEmpty() && source.idsByName.containsKey(normalizedName) ->
                        ChannelEpgMappingEntity(
                            providerId = providerId, providerChannelId = channel.id, sourceType = SOURCE_EXTERNAL,
                            epgSourceId = source.epgSourceId, xmltvChannelId = source.idsByName.getValue(normalizedName),
                            matchType = MATCH_NORMALIZED_NAME, confidence = NAME_MATCH_CONFIDENCE, updatedAt = now
                        )
                    else -> null
                }
            } ?: (epgId ?: channel.streamId.takeIf { it > 0 }?.toString())?.let { providerKey ->
                ChannelEpgMappingEntity(
                    providerId = providerId, providerChannelId = channel.id, sourceType = SOURCE_PROVIDER,
                    xmltvChannelId = providerKey, matchType = MATCH_PROVIDER_NATIVE, confidence = 1f, updatedAt = now
                )
            }
        }
        // All reads and matching finish before this block, so it holds only the delete and the
        // inserts.
        transactionRunner.inTransaction {
            channelEpgMappingDao.deleteAutomaticForProvider(providerId)
            // Rows are inserted 500 per insertAll call: 1,234 mappings go in as 500, 500 and 234.
            mappings.chunked(500).forEach { channelEpgMappingDao.insertAll(it) }
        }
    }

    /**
     * DISABLED allows no mapping, EXTERNAL_ONLY only external ones, AUTO every one.
     */
    internal fun isMappingAllowed(mapping: ChannelEpgMappingEntity, policy: GuideSourcePolicy): Boolean = when (policy) {
        GuideSourcePolicy.DISABLED -> false
        GuideSourcePolicy.EXTERNAL_ONLY -> mapping.sourceType == SOURCE_EXTERNAL
        GuideSourcePolicy.AUTO -> true
    }

    /**
     * Agrees with isMappingAllowed for PROVIDER rows: only AUTO admits the provider's own guide.
     */
    internal fun allowsProviderNativeMappings(policy: GuideSourcePolicy): Boolean = policy == GuideSourcePolicy.AUTO

    /**
     * Built once per run, so each channel test is a set or map lookup rather than a DAO query.
     */
    private class SourceIndex(
        val epgSourceId: Long,
        val ids: Set<String>,
        val idsByName: Map<String, String>
    )

    companion object {
        const val SOURCE_EXTERNAL = "EXTERNAL"
        const val SOURCE_PROVIDER = "PROVIDER"
        const val MATCH_EXACT_ID = "EXACT_ID"
        const val MATCH_NORMALIZED_NAME = "NORMALIZED_NAME"
        const val MATCH_PROVIDER_NATIVE = "PROVIDER_NATIVE"
        const val MATCH_MANUAL = "MANUAL"
        /**
         * Name matches are stored at 0.7, while exact-id and provider-native rows are stored at 1.
         */
        const val NAME_MATCH_CONFIDENCE = 0.7f

        /**
         * Lower case without accents, punctuation or spaces: "BBC One HD" and "bbc-one hd" match.
         */
        fun normalizeChannelName(name: String): String =
            Normalizer.normalize(name, Normalizer.Form.NFD)
                .replace(Regex("\\p{Mn}+"), "")
                .lowercase(Locale.ROOT)
                .filter(Char::isLetterOrDigit)
    }
}
