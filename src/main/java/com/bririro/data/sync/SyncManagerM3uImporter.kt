/*
 * Turns an M3U playlist, read from an http(s) address or from a content URI, into live channels,
 * movies, series and episodes, each filed under a category made from its group-title. read calls
 * open, which hands a StreamedPlaylist to a parsing block; the block gunzips the stream when the
 * response says so and passes each parsed entry through the same steps. Those steps are the
 * field-length check, the choice of type (override, then group rule, then URL pattern), creating
 * the category, and storing the row. The rows collect in insertion-ordered maps keyed by id. A
 * repeated URL therefore replaces the earlier row but keeps its first position. The parser's
 * callbacks share the header and the two counters through Ref holders.
 */
package com.bririro.data.sync

import android.content.Context
import android.net.Uri
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.EpisodeEntity
import com.bririro.data.local.entity.M3uClassificationOverrideEntity
import com.bririro.data.local.entity.M3uClassificationRuleEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.domain.repository.M3uClassificationTarget
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.parser.M3uParser
import com.bririro.data.remote.http.HttpRequestProfile
import com.bririro.data.util.AdultContentClassifier
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.SeriesCatalogOrigin
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.zip.GZIPInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * The limit for each of an entry's name, URL, group title and logo; one longer field aborts the
 * whole read.
 */
private const val MAX_M3U_FIELD_LENGTH = 8_192
private const val INVALID_ENTRY_RATIO_MIN_ENTRIES = 100
/**
 * Strips an episode tag and everything after it from a title, e.g. "Show - S01E02 Pilot" becomes
 * "Show".
 */
private val EPISODE_SUFFIX = Regex("""\s*[-–]?\s*S\d+\s*E\d+.*$""", RegexOption.IGNORE_CASE)
/**
 * Captures season and episode digits, e.g. "S02 E05" gives groups "02" and "05", read as 2 and 5.
 */
private val EPISODE_MARKER = Regex("""S(\d+)\s*E(\d+)""", RegexOption.IGNORE_CASE)

/**
 * An M3U playlist opened as a stream, with what its response says about it.
 */
data class StreamedPlaylist(
    val stream: InputStream,
    val contentEncoding: String?,
    val contentLength: Long?,
    val sourceLabel: String,
    val charset: Charset?
)

/**
 * Reads an M3U playlist (its URL, or a document the user opened) into live channels, movies and
 * series (an episode's entry gives its series, and so does an entry the user filed under one), each group-title a category. A playlist entry keeps its ids across syncs: they come from its URL
 * and group name.
 */
internal class SyncManagerM3uImporter(
    private val context: Context,
    val okHttpClient: OkHttpClient,
    private val m3uParser: M3uParser,
    private val progress: (Long, (String) -> Unit, String) -> Unit
) {
    // Lists are in first-seen order; the series lists default to empty for callers that build an
    // Import without them.
    class Import(
        val header: M3uParser.M3uHeader?,
        val liveCategories: List<CategoryEntity>,
        val movieCategories: List<CategoryEntity>,
        val channels: List<ChannelEntity>,
        val movies: List<MovieEntity>,
        val warnings: List<String>,
        val seriesCategories: List<CategoryEntity> = emptyList(),
        val series: List<SeriesEntity> = emptyList(),
        val episodes: List<EpisodeEntity> = emptyList()
    )

    // Throws on the first value over the limit; an empty list passes.
    fun requireM3uFieldBounds(values: List<String>) {
        if (values.any { it.length > MAX_M3U_FIELD_LENGTH }) {
            throw IllegalStateException("Playlist field longer than $MAX_M3U_FIELD_LENGTH characters.")
        }
    }

    /**
     * Once 100 entries are read, more invalid than valid ones mean the document is not a playlist.
     */
    fun enforceInvalidEntryRatio(parsedCount: Ref.IntRef, invalidEntryCount: Ref.IntRef) {
        // Example: 40 valid and 60 invalid entries make 100, and 60 > 40 throws. 49 valid and 50
        // invalid make 99, below the threshold, so reading goes on. A 50/50 split never throws.
        val total = parsedCount.element + invalidEntryCount.element
        if (total >= INVALID_ENTRY_RATIO_MIN_ENTRIES && invalidEntryCount.element > parsedCount.element) {
            throw IllegalStateException("Playlist has too many invalid entries (${invalidEntryCount.element} of $total).")
        }
    }

    // OkHttp counts only 2xx codes as successful; any other code becomes an IOException naming the
    // request profile.
    fun ensureSuccessfulPlaylistResponse(response: Response, requestProfile: HttpRequestProfile) {
        if (!response.isSuccessful) {
            throw IOException("Playlist request failed (${requestProfile.label}): HTTP ${response.code}")
        }
    }

    /**
     * overrides (by entry id) and rules (by group id) are the user's reclassifications: an entry
     * goes where its override says, else where its group's rule says, else by its address. A series
     * entry is an episode of the series its override names, else of the series named after its group.
     * classifyVod false keeps the playlist's film entries that the user did not file among the live channels.
     */
    suspend fun read(
        providerId: Long,
        location: String,
        onProgress: (String) -> Unit,
        overrides: Map<Long, M3uClassificationOverrideEntity> = emptyMap(),
        rules: Map<Long, M3uClassificationRuleEntity> = emptyMap(),
        classifyVod: Boolean = true
    ): Import {
        val warnings = mutableListOf<String>()
        // Held in a Ref so the header callback can set it while parsing runs.
        val header = Ref.ObjectRef<M3uParser.M3uHeader?>()
        val liveGroups = linkedMapOf<Long, CategoryEntity>()
        val movieGroups = linkedMapOf<Long, CategoryEntity>()
        val channels = linkedMapOf<Long, ChannelEntity>()
        val movies = linkedMapOf<Long, MovieEntity>()
        val seriesGroups = linkedMapOf<Long, CategoryEntity>()
        val series = linkedMapOf<Long, SeriesEntity>()
        val episodes = linkedMapOf<Long, EpisodeEntity>()
        // A per-series running number, used only for episodes whose override and title give no
        // episode number.
        val episodeCounts = HashMap<Long, Int>()
        // Shared with the invalid-entry callback, which receives both counters.
        val parsedCount = Ref.IntRef()
        val invalidEntryCount = Ref.IntRef()
        // Content URIs pass a null encoding, so only HTTP responses declaring gzip are
        // decompressed.
        open(providerId, location) { playlist ->
            val stream = if (playlist.contentEncoding.equals("gzip", ignoreCase = true)) GZIPInputStream(playlist.stream) else playlist.stream
            m3uParser.parse(
                stream,
                playlist.charset ?: Charsets.UTF_8,
                onHeader = HeaderTvgUrlFilter(this, warnings, header)::invoke,
                onInvalidEntry = InvalidEntryCounter(invalidEntryCount, parsedCount, this)::invoke
            ) { entry ->
                parsedCount.element++
                requireM3uFieldBounds(listOfNotNull(entry.name, entry.url, entry.groupTitle, entry.tvgLogo))
                // A missing or blank group-title files the entry under "Uncategorized".
                val group = entry.groupTitle?.trim()?.takeIf { it.isNotEmpty() } ?: "Uncategorized"
                val groupId = stableId(group)
                val streamId = stableId(entry.url)
                val override = overrides[streamId]
                // Overrides are keyed by the entry's URL id and rules by its group id. The
                // override's target wins over the rule. An unknown target name makes valueOf
                // throw, which ends the read.
                val target = (override?.target ?: rules[groupId]?.target)?.let(M3uClassificationTarget::valueOf)
                // The user's filing first, else an episode's entry (under /series/) files itself under its series.
                val isSeriesEntry = target == null && entry.isSeriesEntry()
                // With a target, only VOD makes a movie. Without one, a URL such as
                // ".../movie/1.mkv" becomes a movie only when classifyVod is true; otherwise it
                // stays live.
                val isMovie = target?.let { it == M3uClassificationTarget.VOD } ?: (!isSeriesEntry && classifyVod && entry.isMovieEntry())
                // Any target other than SERIES or VOD, and any entry matching neither URL pattern,
                // ends up LIVE.
                val type = when {
                    target == M3uClassificationTarget.SERIES || isSeriesEntry -> ContentType.SERIES
                    isMovie -> ContentType.MOVIE
                    else -> ContentType.LIVE
                }
                val groups = when (type) {
                    ContentType.SERIES -> seriesGroups
                    ContentType.MOVIE -> movieGroups
                    else -> liveGroups
                }
                // A category is made the first time its group id appears in that type's map.
                // providerOrder is the map size before insertion, so it numbers 0, 1, 2 in
                // first-seen order. The same group can appear in several type maps with the same
                // id.
                groups.getOrPut(groupId) {
                    CategoryEntity(
                        categoryId = groupId, name = group, type = type,
                        providerId = providerId, providerOrder = groups.size,
                        isAdult = AdultContentClassifier.isAdultCategoryName(group)
                    )
                }
                if (type == ContentType.SERIES) {
                    // An episode's entry stands for its series, named without the episode's number.
                    val seriesName = override?.seriesName?.takeIf { it.isNotBlank() }
                        ?: if (isSeriesEntry) entry.name.replace(EPISODE_SUFFIX, "").trim().ifEmpty { entry.name } else group
                    val seriesId = if (isSeriesEntry) stableId("$group/$seriesName") else stableId("series:$seriesName")
                    // The first entry of a series sets its poster and category; later entries do
                    // not change them.
                    series.getOrPut(seriesId) {
                        SeriesEntity(
                            providerId = providerId, seriesId = seriesId, name = seriesName, posterUrl = entry.tvgLogo, categoryId = groupId,
                            catalogOrigin = if (isSeriesEntry) SeriesCatalogOrigin.VOD_DERIVED else SeriesCatalogOrigin.NATIVE
                        )
                    }
                    // Season comes from the override, else the title marker, else 1. The episode
                    // number comes from the override, else the marker, else the per-series
                    // counter. The counter advances only when it is used, so two unmarked entries
                    // get 1 and 2. The extension is taken after the query is dropped, e.g.
                    // ".../1.mkv?t=1" gives "mkv".
                    val marker = EPISODE_MARKER.find(entry.name)
                    episodes[streamId] = EpisodeEntity(
                        episodeId = streamId, seriesId = seriesId, providerId = providerId, title = entry.name,
                        seasonNumber = override?.seasonNumber ?: marker?.groupValues?.get(1)?.toIntOrNull() ?: 1,
                        episodeNumber = override?.episodeNumber ?: marker?.groupValues?.get(2)?.toIntOrNull()
                            ?: episodeCounts.merge(seriesId, 1, Int::plus)!!,
                        streamUrl = entry.url, containerExtension = entry.url.substringBefore('?').substringAfterLast('.', "").ifEmpty { null },
                        coverUrl = entry.tvgLogo
                    )
                } else if (isMovie) {
                    movies[streamId] = MovieEntity(
                        providerId = providerId, streamId = streamId, name = entry.name, streamUrl = entry.url,
                        posterUrl = entry.tvgLogo, categoryId = groupId,
                        containerExtension = entry.url.substringBefore('?').substringAfterLast('.', "").ifEmpty { null }
                    )
                } else {
                    // Without an explicit channel number, the entry gets one more than the
                    // channels held so far. The EPG id falls back from tvg-id to tvg-name. Any
                    // catch-up attribute marks catch-up as supported.
                    channels[streamId] = ChannelEntity(
                        providerId = providerId, streamId = streamId, name = entry.name, streamUrl = entry.url,
                        number = entry.channelNumber ?: (channels.size + 1), logoUrl = entry.tvgLogo, categoryId = groupId,
                        epgChannelId = entry.tvgId ?: entry.tvgName, catchUpSupported = entry.catchUp != null,
                        catchUpDays = entry.catchUpDays
                    )
                }
                // Reports progress every 5,000 valid entries; invalid ones are not counted here.
                if (parsedCount.element % 5_000 == 0) {
                    progress(providerId, onProgress, "Reading playlist... ${parsedCount.element} entries")
                }
            }
        }
        return Import(
            header.element, liveGroups.values.toList(), movieGroups.values.toList(),
            channels.values.toList(), movies.values.toList(), warnings,
            seriesGroups.values.toList(), series.values.toList(), episodes.values.toList()
        )
    }

    // The scheme check ignores case. A URL goes through PlaylistStreamOpener with a per-provider
    // request profile. Anything else is treated as a content URI, opened on the IO dispatcher. A
    // null stream raises IOException, and use closes the stream even when the block throws.
    private suspend fun open(providerId: Long, location: String, block: suspend (StreamedPlaylist) -> Unit) {
        if (location.startsWith("http://", ignoreCase = true) || location.startsWith("https://", ignoreCase = true)) {
            PlaylistStreamOpener(location, HttpRequestProfile("m3u-playlist:$providerId"), this, block)()
        } else {
            val stream = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(Uri.parse(location)) }
                ?: throw IOException("Cannot open playlist $location")
            stream.use { block(StreamedPlaylist(it, null, null, location, null)) }
        }
    }

    /** A series episode as panels list them in their playlists: under /series/. */
    private fun M3uParser.M3uEntry.isSeriesEntry(): Boolean = "/series/" in url.substringBefore('?').lowercase()

    // The query is dropped and the path lowercased first, so ".../film.MP4?token=x" counts as a
    // movie.
    private fun M3uParser.M3uEntry.isMovieEntry(): Boolean {
        val path = url.substringBefore('?').lowercase()
        return "/movie/" in path || path.endsWith(".mp4") || path.endsWith(".mkv") || path.endsWith(".avi")
    }
}
