package com.bririro.data.sync

import android.content.Context
import android.net.Uri
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.parser.M3uParser
import com.bririro.data.remote.http.HttpRequestProfile
import com.bririro.data.util.AdultContentClassifier
import com.bririro.domain.model.ContentType
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.zip.GZIPInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Response

private const val MAX_M3U_FIELD_LENGTH = 8_192
private const val INVALID_ENTRY_RATIO_MIN_ENTRIES = 100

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
 * Reads an M3U playlist (its URL, or a document the user opened) into live channels and movies,
 * each group-title a category. A playlist entry keeps its ids across syncs: they come from its URL
 * and group name.
 */
internal class SyncManagerM3uImporter(
    private val context: Context,
    val okHttpClient: OkHttpClient,
    private val m3uParser: M3uParser,
    private val progress: (Long, (String) -> Unit, String) -> Unit
) {
    class Import(
        val header: M3uParser.M3uHeader?,
        val liveCategories: List<CategoryEntity>,
        val movieCategories: List<CategoryEntity>,
        val channels: List<ChannelEntity>,
        val movies: List<MovieEntity>,
        val warnings: List<String>
    )

    fun requireM3uFieldBounds(values: List<String>) {
        if (values.any { it.length > MAX_M3U_FIELD_LENGTH }) {
            throw IllegalStateException("Playlist field longer than $MAX_M3U_FIELD_LENGTH characters.")
        }
    }

    /**
     * Once 100 entries are read, more invalid than valid ones mean the document is not a playlist.
     */
    fun enforceInvalidEntryRatio(parsedCount: Ref.IntRef, invalidEntryCount: Ref.IntRef) {
        val total = parsedCount.element + invalidEntryCount.element
        if (total >= INVALID_ENTRY_RATIO_MIN_ENTRIES && invalidEntryCount.element > parsedCount.element) {
            throw IllegalStateException("Playlist has too many invalid entries (${invalidEntryCount.element} of $total).")
        }
    }

    fun ensureSuccessfulPlaylistResponse(response: Response, requestProfile: HttpRequestProfile) {
        if (!response.isSuccessful) {
            throw IOException("Playlist request failed (${requestProfile.label}): HTTP ${response.code}")
        }
    }

    /** classifyVod false keeps the playlist's film entries among the live channels. */
    suspend fun read(providerId: Long, location: String, onProgress: (String) -> Unit, classifyVod: Boolean = true): Import {
        val warnings = mutableListOf<String>()
        val header = Ref.ObjectRef<M3uParser.M3uHeader?>()
        val liveGroups = linkedMapOf<Long, CategoryEntity>()
        val movieGroups = linkedMapOf<Long, CategoryEntity>()
        val channels = linkedMapOf<Long, ChannelEntity>()
        val movies = linkedMapOf<Long, MovieEntity>()
        val parsedCount = Ref.IntRef()
        val invalidEntryCount = Ref.IntRef()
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
                val isMovie = classifyVod && entry.isMovieEntry()
                val group = entry.groupTitle?.trim()?.takeIf { it.isNotEmpty() } ?: "Uncategorized"
                val groupId = stableId(group)
                val groups = if (isMovie) movieGroups else liveGroups
                groups.getOrPut(groupId) {
                    CategoryEntity(
                        categoryId = groupId, name = group, type = if (isMovie) ContentType.MOVIE else ContentType.LIVE,
                        providerId = providerId, providerOrder = groups.size,
                        isAdult = AdultContentClassifier.isAdultCategoryName(group)
                    )
                }
                val streamId = stableId(entry.url)
                if (isMovie) {
                    movies[streamId] = MovieEntity(
                        providerId = providerId, streamId = streamId, name = entry.name, streamUrl = entry.url,
                        posterUrl = entry.tvgLogo, categoryId = groupId,
                        containerExtension = entry.url.substringBefore('?').substringAfterLast('.', "").ifEmpty { null }
                    )
                } else {
                    channels[streamId] = ChannelEntity(
                        providerId = providerId, streamId = streamId, name = entry.name, streamUrl = entry.url,
                        number = entry.channelNumber ?: (channels.size + 1), logoUrl = entry.tvgLogo, categoryId = groupId,
                        epgChannelId = entry.tvgId ?: entry.tvgName, catchUpSupported = entry.catchUp != null,
                        catchUpDays = entry.catchUpDays
                    )
                }
                if (parsedCount.element % 5_000 == 0) {
                    progress(providerId, onProgress, "Reading playlist... ${parsedCount.element} entries")
                }
            }
        }
        return Import(
            header.element, liveGroups.values.toList(), movieGroups.values.toList(),
            channels.values.toList(), movies.values.toList(), warnings
        )
    }

    private suspend fun open(providerId: Long, location: String, block: suspend (StreamedPlaylist) -> Unit) {
        if (location.startsWith("http://", ignoreCase = true) || location.startsWith("https://", ignoreCase = true)) {
            PlaylistStreamOpener(location, HttpRequestProfile("m3u-playlist:$providerId"), this, block)()
        } else {
            val stream = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(Uri.parse(location)) }
                ?: throw IOException("Cannot open playlist $location")
            stream.use { block(StreamedPlaylist(it, null, null, location, null)) }
        }
    }

    private fun M3uParser.M3uEntry.isMovieEntry(): Boolean {
        val path = url.substringBefore('?').lowercase()
        return "/movie/" in path || path.endsWith(".mp4") || path.endsWith(".mkv") || path.endsWith(".avi")
    }
}
