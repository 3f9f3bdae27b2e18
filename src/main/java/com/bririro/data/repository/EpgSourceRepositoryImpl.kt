/*
 * Manages external XMLTV guide sources and their assignment to providers, and holds the gzip
 * detection and byte cap used for XMLTV downloads. Adding a source checks and stores its URL, then
 * refreshes it at once. The refresh runs in EpgSourceRefreshBlock, which receives this repository
 * and a coroutine scope. Every change to a provider's assignments or their order runs the
 * resolution engine for that provider again, while setting the guide or logo policy does not.
 * Refresh rows hang on a separate staging source id: prepareStagingSource clears and recreates it,
 * and discardStagingSource removes it.
 */
package com.bririro.data.repository

import com.bririro.data.util.UrlSecurityPolicy
import android.content.Context
import com.bririro.data.epg.EpgResolutionEngine
import com.bririro.data.local.TransactionRunner
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.local.dao.ChannelEpgMappingDao
import com.bririro.data.local.dao.EpgChannelDao
import com.bririro.data.local.dao.EpgProgrammeDao
import com.bririro.data.local.dao.EpgSourceDao
import com.bririro.data.local.dao.ProviderEpgSourceDao
import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.local.entity.ProviderEpgSourceEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.parser.XmltvLimitExceeded
import com.bririro.data.parser.XmltvLimitKind
import com.bririro.data.parser.XmltvParser
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.EpgResolutionSummary
import com.bririro.domain.model.EpgSource
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.ProviderEpgSourceAssignment
import com.bririro.domain.model.Result
import com.bririro.domain.model.XmltvTimezonePolicy
import com.bririro.domain.repository.EpgSourceRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedInputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.util.zip.GZIPInputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient

@Singleton
class EpgSourceRepositoryImpl @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val epgSourceDao: EpgSourceDao,
    internal val epgChannelDao: EpgChannelDao,
    internal val epgProgrammeDao: EpgProgrammeDao,
    internal val providerEpgSourceDao: ProviderEpgSourceDao,
    private val channelDao: ChannelDao,
    private val channelEpgMappingDao: ChannelEpgMappingDao,
    internal val xmltvParser: XmltvParser,
    internal val transactionRunner: TransactionRunner,
    internal val epgHttpClient: OkHttpClient,
    private val epgResolutionEngine: EpgResolutionEngine
) : EpgSourceRepository {
    /**
     * Stores the source (a URL already stored is reused) and loads it at once.
     */
    override suspend fun addSource(
        name: String,
        url: String,
        timezonePolicy: XmltvTimezonePolicy,
        timezoneId: String?
    ): Result<Unit> {
        // A blank URL fails before validation, and a URL the policy rejects returns the policy's
        // message as the error.
        val trimmedUrl = url.trim()
        if (trimmedUrl.isEmpty()) return Result.error("EPG source URL is empty")
        UrlSecurityPolicy.validateOptionalEpgUrl(trimmedUrl)?.let { return Result.error(it) }
        // The lookup uses the trimmed URL, and a reused row keeps its old name and timezone
        // settings. For a new row, a blank name falls back to the URL, and a timezone id is stored
        // only under EXPLICIT_ZONE.
        val sourceId = epgSourceDao.getByUrl(trimmedUrl)?.id ?: epgSourceDao.insert(
            EpgSourceEntity(
                name = name.trim().ifEmpty { trimmedUrl },
                url = trimmedUrl,
                timezonePolicy = timezonePolicy,
                timezoneId = timezoneId.takeIf { timezonePolicy == XmltvTimezonePolicy.EXPLICIT_ZONE }
            )
        )
        // New and existing sources are both refreshed, so adding a known URL acts as a refresh.
        return refreshSource(sourceId)
    }

    /**
     * Asks the refresh block to resolve the affected providers again as well.
     */
    suspend fun refreshSource(sourceId: Long): Result<Unit> = refreshSourceInternal(sourceId, resolveAffectedProviders = true)

    /**
     * coroutineScope returns only when all work the block starts in it has finished, and a failing
     * child cancels the rest.
     */
    internal suspend fun refreshSourceInternal(sourceId: Long, resolveAffectedProviders: Boolean): Result<Unit> =
        coroutineScope { EpgSourceRefreshBlock(this@EpgSourceRepositoryImpl, sourceId, this, resolveAffectedProviders).run() }

    /**
     * Counts the provider's channels by how their guide was matched; a channel without a mapping
     * is unresolved.
     */
    override suspend fun getResolutionSummary(providerId: Long): EpgResolutionSummary {
        val channels = channelDao.getByProviderSync(providerId)
        // Only mappings whose channel still exists count, and associateBy keeps the last mapping
        // per channel, so each channel counts at most once.
        val channelIds = channels.mapTo(HashSet()) { it.id }
        val mappings = channelEpgMappingDao.getByProvider(providerId)
            .filter { it.providerChannelId in channelIds }
            .associateBy { it.providerChannelId }
            .values
        // Provider-native matches are counted by source type and the others by match type, so one
        // mapping can fall into two counts. Manual matches never count as low confidence: an exact
        // match at 0.8 counts, a manual one at 0.5 does not.
        return EpgResolutionSummary(
            totalChannels = channels.size,
            exactIdMatches = mappings.count { it.matchType == EpgResolutionEngine.MATCH_EXACT_ID },
            normalizedNameMatches = mappings.count { it.matchType == EpgResolutionEngine.MATCH_NORMALIZED_NAME },
            providerNativeMatches = mappings.count { it.sourceType == EpgResolutionEngine.SOURCE_PROVIDER },
            manualMatches = mappings.count { it.matchType == EpgResolutionEngine.MATCH_MANUAL },
            unresolvedChannels = channels.size - mappings.size,
            lowConfidenceChannels = mappings.count { it.matchType != EpgResolutionEngine.MATCH_MANUAL && it.confidence < 1f }
        )
    }

    override fun getSources(): Flow<List<EpgSource>> =
        epgSourceDao.observeAll().map { sources -> sources.map { it.toDomain() } }

    override fun getAssignments(providerId: Long): Flow<List<ProviderEpgSourceAssignment>> =
        providerEpgSourceDao.observeAssignments(providerId)

    override suspend fun assignSourceToProvider(providerId: Long, sourceId: Long) {
        // The assignment takes the priority nextPriority gives for the provider, and mappings are
        // then resolved again to include the new source.
        providerEpgSourceDao.insert(ProviderEpgSourceEntity(providerId, sourceId, providerEpgSourceDao.nextPriority(providerId)))
        epgResolutionEngine.resolveForProvider(providerId)
    }

    override suspend fun unassignSourceFromProvider(providerId: Long, sourceId: Long) {
        providerEpgSourceDao.delete(providerId, sourceId)
        epgResolutionEngine.resolveForProvider(providerId)
    }

    override suspend fun moveAssignment(providerId: Long, sourceId: Long, up: Boolean) {
        val ordered = providerEpgSourceDao.getForProviderSync(providerId)
        val index = ordered.indexOfFirst { it.epgSourceId == sourceId }
        // The neighbour is the entry one place up or down; at either end there is none and nothing
        // changes.
        val neighbour = ordered.getOrNull(if (up) index - 1 else index + 1) ?: return
        // A source not assigned to the provider gives -1, and nothing is written.
        if (index < 0) return
        transactionRunner.inTransaction {
            // Priorities are renumbered by position, so equal stored values still swap.
            ordered.forEachIndexed { position, assignment ->
                val priority = when (assignment.epgSourceId) {
                    // The two entries swap places and every other one gets its position as
                    // priority: for A, B, C, moving C up stores A=0, C=1, B=2.
                    sourceId -> ordered.indexOf(neighbour)
                    neighbour.epgSourceId -> index
                    else -> position
                }
                providerEpgSourceDao.updatePriority(providerId, assignment.epgSourceId, priority)
            }
        }
        // Mappings are resolved again so that they follow the new order.
        epgResolutionEngine.resolveForProvider(providerId)
    }

    override suspend fun setGuideSourcePolicy(providerId: Long, policy: GuideSourcePolicy) {
        // The policy is stored without resolving mappings again.
        providerEpgSourceDao.setGuideSourcePolicy(providerId, policy)
    }

    override suspend fun setChannelLogoSourcePolicy(providerId: Long, policy: ChannelLogoSourcePolicy) {
        providerEpgSourceDao.setChannelLogoSourcePolicy(providerId, policy)
    }

    internal suspend fun resolveAffectedProviders(providerIds: List<Long>) {
        // Providers are resolved one after another, in list order.
        providerIds.forEach { providerId -> epgResolutionEngine.resolveForProvider(providerId) }
    }

    internal fun xmltvLimitMessage(error: XmltvLimitExceeded): String = when (error.kind) {
        // The limit is shown in whole megabytes, rounded down: 50,000,000 bytes reads as 47 MB.
        XmltvLimitKind.RAW_BYTES -> "EPG file is larger than ${error.limit / (1024 * 1024)} MB"
    }

    /**
     * The zone for XMLTV times without an offset: none under REQUIRE_OFFSET.
     */
    internal fun parserTimezoneId(source: EpgSourceEntity): String? = when (source.timezonePolicy) {
        // Under REQUIRE_OFFSET the parser gets no zone; EXPLICIT_ZONE passes the stored id, which
        // may itself be null.
        XmltvTimezonePolicy.REQUIRE_OFFSET -> null
        XmltvTimezonePolicy.UTC -> "UTC"
        XmltvTimezonePolicy.EXPLICIT_ZONE -> source.timezoneId
    }

    /**
     * A fresh staging source row under stagingSourceId for the refresh's rows to hang on.
     */
    internal suspend fun prepareStagingSource(source: EpgSourceEntity, stagingSourceId: Long) {
        // Leftover staging data is removed and the row recreated in one transaction, so a staging
        // row from an earlier refresh is never reused as it was.
        transactionRunner.inTransaction {
            discardStagingSource(stagingSourceId)
            // The staging row carries the source's name and timezone policy but an empty URL.
            epgSourceDao.insert(EpgSourceEntity(id = stagingSourceId, name = source.name, url = "", timezonePolicy = source.timezonePolicy))
        }
    }

    /**
     * Deletes the staging row with its channels and programmes.
     */
    internal suspend fun discardStagingSource(stagingSourceId: Long) {
        // Channels and programmes are deleted before the source row they belong to.
        epgChannelDao.deleteBySourceId(stagingSourceId)
        epgProgrammeDao.deleteBySourceId(stagingSourceId)
        epgSourceDao.delete(stagingSourceId)
    }
}

/**
 * True while the last refresh is less than windowMillis old.
 */
internal fun shouldRateLimitEpgRefresh(lastRefreshAt: Long, now: Long, windowMillis: Long): Boolean =
    lastRefreshAt > 0 && now - lastRefreshAt in 0 until windowMillis

/**
 * The XMLTV stream of raw: unzipped when it is gzip (told by its first bytes, since a server may
 * already have unzipped a ".gz" URL), and cut off with XmltvLimitExceeded once more than the
 * parser's raw byte limit was read.
 */
internal fun openLimitedXmltvInput(raw: InputStream, sourceUrl: String, parser: XmltvParser): InputStream {
    // BufferedInputStream supports mark, so the two peeked bytes go back into the stream for the
    // parser.
    val buffered = BufferedInputStream(raw)
    buffered.mark(2)
    val first = buffered.read()
    val second = buffered.read()
    buffered.reset()
    val limited = ByteLimitedInputStream(buffered, parser.maxRawBytes)
    // 0x1f 0x8b opens a gzip stream. The compressed bytes are capped, and the unzipped output is
    // capped again at the same limit.
    return if (first == 0x1f && second == 0x8b) ByteLimitedInputStream(GZIPInputStream(limited), parser.maxRawBytes) else limited
}

/**
 * Counts the bytes returned by both read methods and throws once the total passes limit, so
 * exactly limit bytes are allowed.
 */
private class ByteLimitedInputStream(
    input: InputStream,
    private val limit: Long
) : FilterInputStream(input) {
    private var count = 0L

    override fun read(): Int {
        val value = super.read()
        // -1 at the end of the stream is not counted.
        if (value >= 0) advance(1)
        return value
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val read = super.read(b, off, len)
        // Reads returning 0 or -1 add nothing.
        if (read > 0) advance(read.toLong())
        return read
    }

    private fun advance(bytes: Long) {
        count += bytes
        // The check follows the count, so the read that crosses the limit throws instead of
        // returning its bytes.
        if (count > limit) throw XmltvLimitExceeded(XmltvLimitKind.RAW_BYTES, limit)
    }
}
