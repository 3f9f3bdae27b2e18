/*
 * Builds an M3U provider's capabilities from the local database, and always returns Available,
 * since only the provider id is taken from the snapshot. Playback uses the request's source, or
 * else the URL stored on the matching channel or film row of this provider. The guide reads the
 * stored programmes of one channel over the next 24 hours. Both work from the id captured at
 * create time. The live catalog is Unsupported, so channels come from the stored catalog instead.
 */
package com.bririro.data.provider

import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.ProgramDao
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Program
import com.bririro.domain.model.ProviderSnapshot
import com.bririro.domain.model.Result
import com.bririro.domain.provider.CapabilityResolution
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.provider.LiveCatalogSource
import com.bririro.domain.provider.PlaybackCapability
import com.bririro.domain.provider.ProviderCapabilities
import com.bririro.domain.provider.ProviderCapabilityFactory
import com.bririro.domain.provider.ResolvedPlayback
import javax.inject.Inject
import javax.inject.Singleton

/**
 * An M3U playlist has no server behind it: its entries are played by their own URLs, stored with
 * the catalog, and its guide is the one stored from its XMLTV sources.
 */
@Singleton
class M3uCapabilityFactory @Inject constructor(
    private val categoryDao: CategoryDao,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val programDao: ProgramDao
) : ProviderCapabilityFactory {
    override fun create(snapshot: ProviderSnapshot): CapabilityResolution<ProviderCapabilities> {
        val providerId = snapshot.provider.id
        return CapabilityResolution.Available(object : ProviderCapabilities {
            override fun playback(): CapabilityResolution<PlaybackCapability> = CapabilityResolution.Available(
                PlaybackCapability { request ->
                    val url = request.source.ifBlank { storedUrl(providerId, request.reference.liveStreamId, request.contentType) }
                    // Rejects a null from storedUrl, which means there was no stream id or no
                    // matching row, and also a URL that is present but blank.
                    if (url.isNullOrBlank()) {
                        Result.error("The playlist entry has no URL.")
                    } else {
                        Result.success(ResolvedPlayback(url = url, containerExtension = request.containerExtension))
                    }
                }
            )

            override fun liveCatalog(): CapabilityResolution<LiveCatalogSource> =
                CapabilityResolution.Unsupported("A playlist's channels are read from its stored catalog.")

            override fun guide(): CapabilityResolution<GuideSource> = CapabilityResolution.Available(object : GuideSource {
                // The full guide is the short-guide query with no practical cap, so it too holds
                // only the programmes of the coming 24 hours.
                override suspend fun getEpg(channelId: String): Result<List<Program>> = stored(channelId, Int.MAX_VALUE)

                override suspend fun getShortEpg(channelId: String, limit: Int): Result<List<Program>> = stored(channelId, limit)

                // Asks the DAO for this provider's programmes on one channel between now and now
                // plus GUIDE_WINDOW_MS. It keeps the first limit of them in the order returned and
                // maps each to the domain model. An empty list is still a success.
                private suspend fun stored(channelId: String, limit: Int): Result<List<Program>> {
                    // One timestamp serves both ends, so the window is exactly one day: with now
                    // at 1,000 it ends at 86,401,000.
                    val now = System.currentTimeMillis()
                    return Result.success(
                        programDao.getForChannelsSync(providerId, listOf(channelId), now, now + GUIDE_WINDOW_MS)
                            .take(limit)
                            .map { it.toDomain() }
                    )
                }
            })
        })
    }

    /**
     * The URL stored with the catalog row of a stream id: a channel's, or a film's.
     */
    private suspend fun storedUrl(providerId: Long, id: Long?, contentType: ContentType): String? {
        id ?: return null
        // A live request looks up the channel row by id and keeps it only if it belongs to this
        // provider. Every other content type is looked up as a film by stream id within the
        // provider, and the first match is taken.
        return if (contentType == ContentType.LIVE) {
            channelDao.getById(id)?.takeIf { it.providerId == providerId }?.streamUrl
        } else {
            movieDao.getByStreamIds(providerId, listOf(id)).firstOrNull()?.streamUrl
        }
    }

    private companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. The L on the last factor makes the final
         * product a Long.
         */
        const val GUIDE_WINDOW_MS = 24 * 60 * 60 * 1000L
    }
}
