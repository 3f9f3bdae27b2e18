/*
 * Fetches JSON from the Xtream player API over OkHttp and turns it into the app's transfer
 * objects. Every public call goes through getJson, which runs the request on the IO dispatcher,
 * raises XtreamAuthenticationException for 401 or 403 and XtreamRequestException for any other
 * failure, then parses the body. List endpoints go through rows, which keeps only the objects of a
 * top-level array, so an answer of another shape gives an empty list rather than an error. Fields
 * are read through text and long, which accept strings, numbers or booleans and fall back to
 * defaults when a field is missing.
 */
package com.bririro.data.remote.xtream

import com.bririro.data.remote.dto.XtreamCategory
import com.bririro.data.remote.dto.XtreamEpgListing
import com.bririro.data.remote.dto.XtreamEpisode
import com.bririro.data.remote.dto.XtreamLiveStreamRow
import com.bririro.data.remote.dto.XtreamSeriesItem
import com.bririro.data.remote.dto.XtreamStream
import com.bririro.data.remote.dto.XtreamUserInfo
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The server refused the account's credentials.
 */
class XtreamAuthenticationException(message: String) : IOException(message)

/**
 * A request to the server failed or its answer could not be read.
 */
class XtreamRequestException(message: String, cause: Throwable? = null, val statusCode: Int? = null) : IOException(message, cause)

/**
 * The Xtream Codes player API over OkHttp. Each call takes the full player_api.php URL that
 * XtreamUrlFactory builds.
 */
@Singleton
class XtreamApiService @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val json: Json
) {
    /**
     * A body without user_info counts as a refused login and carries the server's own message if
     * it sent one. auth accepts "1" or "true". exp_date comes in seconds and is scaled to
     * milliseconds, so "60" becomes 60000. A missing max_connections counts as 1.
     */
    suspend fun authenticate(url: String): XtreamUserInfo {
        val body = getJson(url) as? JsonObject ?: throw XtreamRequestException("The server's login answer is not an object.")
        val user = body["user_info"] as? JsonObject
            ?: throw XtreamAuthenticationException(body.text("message") ?: "The server did not accept the login.")
        return XtreamUserInfo(
            auth = user.text("auth").let { it == "1" || it == "true" },
            status = user.text("status"),
            message = user.text("message"),
            expDate = user.text("exp_date")?.toLongOrNull()?.times(1000),
            maxConnections = user.text("max_connections")?.toIntOrNull() ?: 1,
            allowedOutputFormats = (user["allowed_output_formats"] as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()
        )
    }

    /**
     * The three category lists are parsed the same way; only the action in the URL picks which
     * list the server returns.
     */
    suspend fun getLiveCategories(url: String): List<XtreamCategory> = categories(url)

    suspend fun getVodCategories(url: String): List<XtreamCategory> = categories(url)

    suspend fun getSeriesCategories(url: String): List<XtreamCategory> = categories(url)

    suspend fun getLiveStreams(url: String): List<XtreamStream> = rows(url).map(::stream)

    /**
     * Gives a lighter row without the film fields. Blank icon and guide ids become null, only "1"
     * marks an archive, and missing numbers become 0.
     */
    suspend fun getLiveStreamRows(url: String): List<XtreamLiveStreamRow> = rows(url).map { row ->
        XtreamLiveStreamRow(
            streamId = row.long("stream_id"),
            name = row.text("name").orEmpty(),
            num = row.text("num")?.toIntOrNull() ?: 0,
            streamIcon = row.text("stream_icon")?.ifBlank { null },
            epgChannelId = row.text("epg_channel_id")?.ifBlank { null },
            categoryId = row.text("category_id"),
            tvArchive = row.text("tv_archive") == "1",
            tvArchiveDuration = row.text("tv_archive_duration")?.toIntOrNull() ?: 0
        )
    }

    suspend fun getVodStreams(url: String): List<XtreamStream> = rows(url).map(::stream)

    /**
     * The release date is read from "releaseDate" first, then from "release_date". A non-numeric
     * rating becomes 0f.
     */
    suspend fun getSeries(url: String): List<XtreamSeriesItem> = rows(url).map { row ->
        XtreamSeriesItem(
            seriesId = row.long("series_id"),
            name = row.text("name").orEmpty(),
            cover = row.text("cover")?.ifBlank { null },
            genre = row.text("genre")?.ifBlank { null },
            releaseDate = row.text("releaseDate", "release_date")?.ifBlank { null },
            rating = row.text("rating")?.toFloatOrNull() ?: 0f,
            categoryId = row.text("category_id"),
            tmdbId = row.text("tmdb")?.toLongOrNull()
        )
    }

    /**
     * The episodes of get_series_info, which groups them by season number.
     */
    suspend fun getSeriesEpisodes(url: String): List<XtreamEpisode> {
        // A body that is not an object gives an empty list rather than an error.
        val body = getJson(url) as? JsonObject ?: return emptyList()
        val seasons = body["episodes"] as? JsonObject ?: return emptyList()
        // The keys of episodes are season numbers as text. The row's own season field wins; the
        // key is used only when it is missing, so key "2" with no season field gives season 2, and
        // neither gives 0. Nothing is sorted here.
        return seasons.entries.flatMap { (season, episodes) ->
            (episodes as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }.map { row ->
                val info = row["info"] as? JsonObject
                // Plot, duration and cover sit in the nested info object. Without it, plot and
                // cover are null and the duration is 0.
                XtreamEpisode(
                    id = row.long("id"),
                    title = row.text("title").orEmpty(),
                    season = row.text("season")?.toIntOrNull() ?: season.toIntOrNull() ?: 0,
                    episodeNum = row.text("episode_num")?.toIntOrNull() ?: 0,
                    containerExtension = row.text("container_extension"),
                    plot = info?.text("plot"),
                    durationSecs = info?.text("duration_secs")?.toIntOrNull() ?: 0,
                    cover = info?.text("movie_image")
                )
            }
        }
    }

    /**
     * get_short_epg's listings; titles and descriptions come Base64-encoded.
     */
    suspend fun getShortEpg(url: String): List<XtreamEpgListing> {
        val body = getJson(url) as? JsonObject ?: return emptyList()
        // Times come in seconds and are scaled to milliseconds, so 60 becomes 60000, and a missing
        // time becomes 0. The guide id is read from epg_id first, then from channel_id.
        return (body["epg_listings"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }.map { row ->
            XtreamEpgListing(
                id = row.text("id").orEmpty(),
                epgId = row.text("epg_id", "channel_id").orEmpty(),
                title = decodeBase64(row.text("title").orEmpty()),
                description = decodeBase64(row.text("description").orEmpty()),
                startTimestamp = (row.text("start_timestamp")?.toLongOrNull() ?: 0L) * 1000,
                stopTimestamp = (row.text("stop_timestamp")?.toLongOrNull() ?: 0L) * 1000,
                hasArchive = row.text("has_archive") == "1"
            )
        }
    }

    /**
     * The category id stays as text. A missing or non-numeric parent_id becomes 0.
     */
    private suspend fun categories(url: String): List<XtreamCategory> = rows(url).map { row ->
        XtreamCategory(
            categoryId = row.text("category_id").orEmpty(),
            categoryName = row.text("category_name").orEmpty(),
            parentId = row.text("parent_id")?.toLongOrNull() ?: 0
        )
    }

    /**
     * An answer that is not an array, such as an error object, gives an empty list. Elements that
     * are not objects are dropped.
     */
    private suspend fun rows(url: String): List<JsonObject> =
        (getJson(url) as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }

    /**
     * Shared by the live and the film lists, so both fill the same fields with the same defaults.
     */
    private fun stream(row: JsonObject) = XtreamStream(
        streamId = row.long("stream_id"),
        name = row.text("name").orEmpty(),
        num = row.text("num")?.toIntOrNull() ?: 0,
        streamType = row.text("stream_type"),
        streamIcon = row.text("stream_icon")?.ifBlank { null },
        epgChannelId = row.text("epg_channel_id")?.ifBlank { null },
        categoryId = row.text("category_id"),
        tvArchive = row.text("tv_archive") == "1",
        tvArchiveDuration = row.text("tv_archive_duration")?.toIntOrNull() ?: 0,
        containerExtension = row.text("container_extension"),
        rating = row.text("rating")?.toFloatOrNull() ?: 0f,
        added = row.text("added"),
        tmdbId = row.text("tmdb")?.toLongOrNull()
    )

    /**
     * 401 and 403 are the server refusing the credentials; other failures are request errors.
     */
    private suspend fun getJson(url: String): JsonElement = withContext(Dispatchers.IO) {
        // A connection failure is wrapped with its cause kept, so callers only ever see the two
        // exception types declared above.
        val response = try {
            okHttpClient.newCall(Request.Builder().url(url).build()).execute()
        } catch (e: IOException) {
            throw XtreamRequestException(e.message ?: "The server could not be reached.", e)
        }
        // use closes the response on every path, including the throws inside it.
        response.use {
            // This check comes before isSuccessful so that refused credentials raise the
            // authentication type instead of a generic request error.
            if (it.code == 401 || it.code == 403) {
                throw XtreamAuthenticationException("The server refused the username or password (HTTP ${it.code}).")
            }
            // The status code is kept on the exception for callers that want to tell server errors
            // apart.
            if (!it.isSuccessful) throw XtreamRequestException("The server answered HTTP ${it.code}.", statusCode = it.code)
            // A missing body becomes an empty string, which then fails parsing below.
            val body = it.body?.string().orEmpty()
            try {
                // Any parse failure is rethrown as XtreamRequestException, so malformed answers
                // look like request errors.
                json.parseToJsonElement(body)
            } catch (e: Exception) {
                throw XtreamRequestException("The server's answer is not JSON.", e)
            }
        }
    }

    /**
     * Takes the first listed key whose value is a JSON primitive other than null and returns its
     * content as text, so numbers read as "1" and booleans as "true". Objects, arrays and nulls
     * fall through to the next key.
     */
    private fun JsonObject.text(vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key -> (get(key) as? JsonPrimitive)?.let { it.contentOrNull ?: it.booleanOrNull?.toString() } }

    /**
     * A missing or non-numeric value gives 0, so ids default to 0 instead of failing the row.
     */
    private fun JsonObject.long(key: String): Long = text(key)?.toLongOrNull() ?: 0L

    /**
     * Text that is not valid Base64 is returned unchanged, so plain titles still show.
     */
    private fun decodeBase64(value: String): String =
        runCatching { String(java.util.Base64.getDecoder().decode(value), Charsets.UTF_8) }.getOrDefault(value)
}
