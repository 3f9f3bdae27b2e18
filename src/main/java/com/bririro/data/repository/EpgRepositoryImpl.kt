/*
 * Downloads a provider's XMLTV guide, stores its programmes and answers guide queries for
 * channels. refreshEpg parses the whole download into memory first. storeProgrammes then swaps it
 * in within one transaction, and only after that does the resolution engine run for the provider.
 * getProgramsForChannels prefers programmes from resolved mappings and falls back to the
 * provider's own stored rows.
 */
package com.bririro.data.repository

import com.bririro.data.epg.EpgResolutionEngine
import com.bririro.data.epg.resolveGuideProgrammes
import com.bririro.data.local.TransactionRunner
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.local.dao.ProgramDao
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.parser.XmltvParser
import com.bririro.data.remote.http.HttpRequestProfile
import com.bririro.data.remote.http.openCancellableResponse
import com.bririro.data.remote.http.withRequestProfile
import com.bririro.data.sync.calculateProgramRetentionMillis
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import com.bririro.domain.model.Result
import com.bririro.domain.repository.EpgRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A provider's own guide: its XMLTV replaces the provider's stored programmes, keyed by XMLTV
 * channel id, and programmes that ended longer ago than the provider's catch-up window (at least
 * 12 hours) are pruned.
 */
@Singleton
class EpgRepositoryImpl @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val xmltvParser: XmltvParser,
    private val programDao: ProgramDao,
    private val channelDao: ChannelDao,
    private val transactionRunner: TransactionRunner,
    private val epgResolutionEngine: EpgResolutionEngine
) : EpgRepository {
    /**
     * The single XMLTV id is wrapped in a list so that the batch DAO query also serves one-channel
     * lookups.
     */
    override suspend fun getProgramsForChannel(providerId: Long, epgChannelId: String, startTime: Long, endTime: Long) =
        programDao.getForChannelsSync(providerId, listOf(epgChannelId), startTime, endTime).map { it.toDomain() }

    override suspend fun refreshEpg(providerId: Long, url: String): Result<Unit> = try {
        // The profile labels the request with the provider id.
        val requestProfile = HttpRequestProfile(label = "provider-epg:$providerId")
        // Programmes are collected in full before anything is stored, so a failure while
        // downloading or parsing leaves the stored guide as it was.
        val programmes = ArrayList<ProgramEntity>()
        okHttpClient.newCall(Request.Builder().url(url).build().withRequestProfile(requestProfile))
            .openCancellableResponse()
            .use { cancellableResponse ->
                val response = cancellableResponse.response
                // A non-success status ends the refresh as an error result carrying the code, such
                // as "HTTP 404".
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                val body = response.body ?: throw IllegalStateException("Empty EPG response")
                // The body passes through gzip detection and the byte cap, and going over the cap
                // throws into the error result. Times without an offset are read as UTC, titles
                // are cut to 500 characters and descriptions to 2000.
                openLimitedXmltvInput(body.byteStream(), url, xmltvParser).use { xmlStream ->
                    xmltvParser.parseStreamingWithChannels(
                        inputStream = xmlStream,
                        sourceTimezoneId = "UTC",
                        onChannel = {},
                        onProgramme = { programme ->
                            programmes += ProgramEntity(
                                channelId = programme.channelId,
                                providerId = providerId,
                                title = programme.title.take(500),
                                description = programme.description.take(2000),
                                startTime = programme.startTime,
                                endTime = programme.endTime
                            )
                        }
                    )
                }
            }
        // Storing runs only after the whole stream parsed; the engine then resolves mappings again
        // against the new rows.
        storeProgrammes(providerId, programmes, System.currentTimeMillis())
        epgResolutionEngine.resolveForProvider(providerId)
        Result.success(Unit)
    } catch (e: Exception) {
        // Cancellation is rethrown so that coroutine cancellation propagates instead of turning
        // into an error result.
        if (e is CancellationException) throw e
        Result.error(e.message ?: "Failed to refresh EPG", e)
    }

    /**
     * The guide mappings resolved for the channels first (keyed by stream id, else XMLTV id), then
     * the provider's own programmes under the channel's XMLTV id, else its stream id.
     */
    override suspend fun getProgramsForChannels(
        providerId: Long,
        channels: List<Channel>,
        startTime: Long,
        endTime: Long
    ): Map<Long, List<Program>> {
        // The resolved map is keyed by guide key, which is chosen per channel below.
        val resolved = epgResolutionEngine.resolveGuideProgrammes(channels.map(Channel::id), providerId, startTime, endTime)
        // Each channel adds its trimmed XMLTV id, if it is not blank, and its stream id as text;
        // distinct makes shared ids queried once.
        val ownKeys = channels.flatMap { listOfNotNull(it.epgChannelId?.trim()?.takeIf(String::isNotEmpty), it.streamId.toString()) }.distinct()
        // Keys are queried 500 at a time, so 1,200 keys make three queries; the results are
        // grouped by the programme's channel id.
        val own = ownKeys.chunked(500).flatMap { batch ->
            programDao.getForChannelsSync(providerId, batch, startTime, endTime)
        }.map { it.toDomain() }.groupBy { it.channelId }
        return channels.associate { channel ->
            val guideKey = if (channel.streamId > 0) channel.streamId.toString() else channel.epgChannelId
            channel.id to (resolved[guideKey] ?: own[channel.epgChannelId?.trim()] ?: own[channel.streamId.toString()].orEmpty())
        }
    }

    internal suspend fun storeProgrammes(providerId: Long, programmes: List<ProgramEntity>, now: Long) {
        // The cutoff lies one retention span before now, and that span is derived from the longest
        // catch-up days among the provider's channels.
        val cutoff = now - calculateProgramRetentionMillis(channelDao.getMaxCatchUpDays(providerId))
        // The delete and the inserts run in one transaction, so they commit together.
        transactionRunner.inTransaction {
            programDao.deleteByProvider(providerId)
            // A programme is kept when it ends at or after the cutoff; inserts go in batches of
            // 500.
            programmes.filter { it.endTime >= cutoff }.chunked(500).forEach { programDao.insertAll(it) }
        }
    }
}
