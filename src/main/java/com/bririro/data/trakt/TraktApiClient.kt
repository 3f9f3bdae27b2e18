/*
 * Implements the Trakt API interfaces over OkHttp and Gson, turning each call into a JSON request
 * and each response into domain values. Every public method goes through request, which holds one
 * mutex for the whole round trip. Calls from any coroutine therefore run one at a time and share
 * the rate-limit state in nextRequestAt, rateLimitFailures and lastWriteAt. Paged readers parse
 * each array element inside runCatching, keep the good ones and report how many failed, so one bad
 * element never aborts a page. Episode writes first map a TMDB show, season and episode to a Trakt
 * episode id through a search and a lookup, and cache each successful match in episodeIds.
 */
package com.bririro.data.trakt

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.bririro.domain.trakt.TraktCustomList
import com.bririro.domain.trakt.TraktCustomListItem
import com.bririro.domain.trakt.TraktCustomListItemIdentity
import com.bririro.domain.trakt.TraktCustomListItemType
import com.bririro.domain.trakt.TraktCustomListItemsPage
import com.bririro.domain.trakt.TraktDiscoveryCategory
import com.bririro.domain.trakt.TraktDiscoveryMedia
import com.bririro.domain.trakt.TraktDiscoveryPage
import com.bririro.domain.trakt.TraktFavoriteIdentity
import com.bririro.domain.trakt.TraktFavoritePage
import com.bririro.domain.trakt.TraktFavoriteType
import com.bririro.domain.trakt.TraktHistoryEntry
import com.bririro.domain.trakt.TraktHistoryPage
import com.bririro.domain.trakt.TraktHistoryUpload
import com.bririro.domain.trakt.TraktHistoryUploadResult
import com.bririro.domain.trakt.TraktMediaIdentity
import com.bririro.domain.trakt.TraktRatingIdentity
import com.bririro.domain.trakt.TraktRatingPage
import com.bririro.domain.trakt.TraktRatingType
import com.bririro.domain.trakt.TraktScrobbleEvent
import com.bririro.domain.trakt.TraktUserProfile
import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistPage
import com.bririro.domain.trakt.TraktWatchlistType
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Relative paths given to request are resolved against baseUrl. The config client id is sent as
 * the trakt-api-key header and in the OAuth bodies, and userAgent goes on every request.
 */
internal class TraktApiClient(
    private val config: TraktConfig,
    private val client: OkHttpClient,
    private val baseUrl: HttpUrl = "https://api.trakt.tv/".toHttpUrl(),
    private val userAgent: String = "BririRo"
) : TraktApi, TraktPlaybackApi, TraktHistoryApi, TraktWatchlistApi, TraktFavoritesApi, TraktRatingsApi, TraktCustomListsApi, TraktDiscoveryApi {
    private val gson = Gson()
    /**
     * Held for the full request, including the write-spacing delay and the blocking network call,
     * so the three fields below are only read and written under it.
     */
    private val requestMutex = Mutex()
    /**
     * Epoch milliseconds before which request refuses to send anything; it is set only after a 429
     * response, and 0 means no pause.
     */
    private var nextRequestAt = 0L
    /**
     * Count of consecutive 429 responses, capped at 6 and reset by any successful response; it
     * drives the fallback backoff.
     */
    private var rateLimitFailures = 0
    /**
     * Epoch milliseconds at which the last non-GET request was released to send; it is used to
     * space writes.
     */
    private var lastWriteAt = 0L

    // Resolved Trakt episode ids; access is synchronized on the map itself.
    private val episodeIds = object : LinkedHashMap<TraktMediaIdentity.EpisodeId, Long>() {}

    override suspend fun history(accessToken: String?, page: Int): TraktHistoryPage {
        require(page in 1..10_000)
        // Set by the observeHeaders callback, which request runs only on success; a missing,
        // non-numeric or negative header leaves it null.
        var pageCount: Int? = null
        val values = gson.fromJson(
            request(
                path = "sync/history?page=$page&limit=$SYNC_PAGE_SIZE",
                token = accessToken,
                observeHeaders = { headers -> pageCount = headers["X-Pagination-Page-Count"]?.toIntOrNull()?.takeIf { it >= 0 } }
            ),
            JsonArray::class.java
        )
        // Each element becomes a Result. A missing field, a non-numeric id or an unknown type
        // throws inside runCatching and is counted as a failure. Movies use movie.ids.tmdb, and
        // episodes use show.ids.tmdb plus the episode's season and number.
        val parsed = values.mapNotNull { element ->
            runCatching {
                val item = element.asJsonObject
                TraktHistoryEntry(
                    historyId = item.get("id").asString.toLong(),
                    media = when (item.get("type").asString) {
                        "movie" -> TraktMediaIdentity.MovieId(item.getAsJsonObject("movie").getAsJsonObject("ids").get("tmdb").asString.toLong())
                        "episode" -> item.getAsJsonObject("show").getAsJsonObject("ids").get("tmdb").asString.toLong().let { showTmdbId -> TraktMediaIdentity.EpisodeId(showTmdbId, item.getAsJsonObject("episode").get("season").asString.toInt(), item.getAsJsonObject("episode").get("number").asString.toInt()) }
                        else -> error("Unsupported history media")
                    },
                    watchedAtMs = Instant.parse(item.get("watched_at").asString).toEpochMilli()
                )
            }
        }
        // With a page-count header, more pages exist while page is below the count, so page 3 of 3
        // gives false. Without the header, a full page of 100 raw elements, unparsable ones
        // included, is taken to mean another page may follow.
        return TraktHistoryPage(
            parsed.mapNotNull { it.getOrNull() },
            page,
            pageCount?.let { page < it } ?: (values.size() >= SYNC_PAGE_SIZE),
            parsed.count { it.isFailure }
        )
    }

    /**
     * Reads one page of the user's watchlist for a single type. Only the movie or the show node is
     * read, depending on that type.
     */
    override suspend fun watchlist(accessToken: String?, type: TraktWatchlistType, page: Int): TraktWatchlistPage {
        require(page in 1..10_000)
        var pageCount: Int? = null
        val values = gson.fromJson(
            request(
                path = "sync/watchlist/${type.apiPath}?page=$page&limit=$SYNC_PAGE_SIZE",
                token = accessToken,
                observeHeaders = { headers -> pageCount = headers["X-Pagination-Page-Count"]?.toIntOrNull()?.takeIf { it >= 0 } }
            ),
            JsonArray::class.java
        )
        val parsed = values.mapNotNull { element ->
            runCatching {
                val node = element.asJsonObject.getAsJsonObject(if (type == TraktWatchlistType.MOVIE) "movie" else "show")
                    ?: error("Missing watchlist item")
                // The TMDB id must be present, not JSON null, numeric and positive; a value of 0
                // or a non-numeric one is counted as a failed element.
                val tmdbId = node.getAsJsonObject("ids")?.get("tmdb")
                    ?.takeUnless { it.isJsonNull }
                    ?.asString
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
                    ?: error("Missing TMDB id")
                TraktWatchlistIdentity(type, tmdbId)
            }
        }
        return TraktWatchlistPage(
            parsed.mapNotNull { it.getOrNull() },
            page,
            pageCount?.let { page < it } ?: (values.size() >= SYNC_PAGE_SIZE),
            parsed.count { it.isFailure }
        )
    }

    /**
     * Sends no access token. Each element may wrap its media in a movie or show object or be the
     * media itself, so the node falls back to the element.
     */
    override suspend fun discover(category: TraktDiscoveryCategory, page: Int): TraktDiscoveryPage {
        require(page in 1..10_000)
        val values = gson.fromJson(
            request("${category.media.apiPath}/${category.kind.apiPath}?page=$page&limit=$DISCOVERY_PAGE_SIZE", null),
            JsonArray::class.java
        )
        val parsed = values.map { element ->
            runCatching {
                val node = element.asJsonObject
                val item = node.getAsJsonObject(if (category.media == TraktDiscoveryMedia.MOVIE) "movie" else "show") ?: node
                item.getAsJsonObject("ids")?.get("tmdb")
                    ?.takeUnless { it.isJsonNull }
                    ?.asString
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
                    ?: error("Missing TMDB id")
            }
        }
        // Failures are counted before de-duplication; distinct keeps the first occurrence in
        // server order, and take caps the result at 100 ids.
        return TraktDiscoveryPage(parsed.mapNotNull { it.getOrNull() }.distinct().take(DISCOVERY_PAGE_SIZE), parsed.count { it.isFailure })
    }

    /**
     * Adding and removing use the same payload shape and differ only in path. The response body is
     * ignored, and HTTP errors surface as the TraktApiException thrown by request.
     */
    override suspend fun setWatchlisted(
        accessToken: String?,
        identity: TraktWatchlistIdentity,
        watchlisted: Boolean
    ) {
        request(
            path = if (watchlisted) "sync/watchlist" else "sync/watchlist/remove",
            token = accessToken,
            payload = mapOf(
                (if (identity.type == TraktWatchlistType.MOVIE) "movies" else "shows") to listOf(
                    mapOf("ids" to mapOf("tmdb" to identity.tmdbId))
                )
            )
        )
    }

    /**
     * Mirrors setWatchlisted; the payload key and the response key come from the favorite type.
     */
    override suspend fun setFavorited(
        accessToken: String?,
        identity: TraktFavoriteIdentity,
        favorited: Boolean
    ) {
        request(
            path = if (favorited) "sync/favorites" else "sync/favorites/remove",
            token = accessToken,
            payload = mapOf(
                identity.type.payloadKey to listOf(
                    mapOf("ids" to mapOf("tmdb" to identity.tmdbId))
                )
            )
        )
    }

    override suspend fun favorites(
        accessToken: String?,
        type: TraktFavoriteType,
        page: Int
    ): TraktFavoritePage {
        // Favorites allow only pages 1 to 50, while the other paged readers allow up to 10_000;
        // MAX_SYNC_PAGES is used only here.
        require(page in 1..MAX_SYNC_PAGES)
        var pageCount: Int? = null
        val values = gson.fromJson(
            request(
                path = "sync/favorites/${type.apiPath}?page=$page&limit=$SYNC_PAGE_SIZE",
                token = accessToken,
                observeHeaders = { headers -> pageCount = headers["X-Pagination-Page-Count"]?.toIntOrNull()?.takeIf { it >= 0 } }
            ),
            JsonArray::class.java
        )
        val parsed = values.mapNotNull { element ->
            runCatching {
                val item = element.asJsonObject.getAsJsonObject(type.responseKey)
                    ?: error("Missing favorite item")
                val tmdbId = item.getAsJsonObject("ids")?.get("tmdb")
                    ?.takeUnless { it.isJsonNull }
                    ?.asString
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
                    ?: error("Missing TMDB id")
                TraktFavoriteIdentity(type, tmdbId)
            }
        }
        // distinct removes duplicate identities within this page only, not across pages.
        return TraktFavoritePage(
            parsed.mapNotNull { it.getOrNull() }.distinct(),
            page,
            pageCount?.let { page < it } ?: (values.size() >= SYNC_PAGE_SIZE),
            parsed.count { it.isFailure }
        )
    }

    /**
     * Reads one page of the user's ratings as identity and score pairs.
     */
    override suspend fun ratings(
        accessToken: String?,
        type: TraktRatingType,
        page: Int
    ): TraktRatingPage {
        require(page in 1..10_000)
        var pageCount: Int? = null
        val values = gson.fromJson(
            request(
                path = "users/me/ratings/${type.apiPath}?page=$page&limit=$SYNC_PAGE_SIZE",
                token = accessToken,
                observeHeaders = { headers -> pageCount = headers["X-Pagination-Page-Count"]?.toIntOrNull()?.takeIf { it >= 0 } }
            ),
            JsonArray::class.java
        )
        val parsed = values.mapNotNull { element ->
            runCatching {
                val item = element.asJsonObject
                // An element whose type differs from the requested kind fails this check and is
                // counted as a failure rather than mixed in.
                require(item.get("type")?.asString == type.responseKey)
                // Scores outside 1 to 10, or non-numeric ones, make the element a counted failure.
                val rating = item.get("rating")?.asInt?.takeIf { it in 1..10 }
                    ?: error("Invalid rating")
                val media = item.getAsJsonObject(type.responseKey)
                    ?: error("Missing rated media")
                val tmdbId = media.getAsJsonObject("ids")?.get("tmdb")
                    ?.takeUnless { it.isJsonNull }
                    ?.asString
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
                    ?: error("Missing TMDB id")
                TraktRatingIdentity(type, tmdbId) to rating
            }
        }
        return TraktRatingPage(
            parsed.mapNotNull { it.getOrNull() },
            page,
            pageCount?.let { page < it } ?: (values.size() >= SYNC_PAGE_SIZE),
            parsed.count { it.isFailure }
        )
    }

    /**
     * Sends one rating. The same endpoint serves new ratings and changed ones.
     */
    override suspend fun setRating(
        accessToken: String?,
        identity: TraktRatingIdentity,
        rating: Int
    ) {
        require(rating in 1..10)
        // The current UTC instant with fractions of a second cut off, rendered as an ISO-8601
        // string.
        val ratedAtUtc = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val item = mapOf(
            "rating" to rating,
            "rated_at" to ratedAtUtc,
            "ids" to mapOf("tmdb" to identity.tmdbId)
        )
        request(
            path = "sync/ratings",
            token = accessToken,
            payload = mapOf(identity.type.payloadKey to listOf(item))
        )
    }

    /**
     * Not paged and with no failure count: malformed lists are dropped silently, and distinctBy
     * keeps the first list for each Trakt id. Privacy defaults to private, and a missing or
     * negative item_count becomes 0.
     */
    override suspend fun lists(accessToken: String?): List<TraktCustomList> = gson.fromJson(
        request("users/me/lists", accessToken),
        JsonArray::class.java
    ).mapNotNull { element ->
        runCatching {
            val item = element.asJsonObject
            val ids = item.getAsJsonObject("ids") ?: error("Missing list ids")
            val traktListId = ids.get("trakt")
                ?.takeUnless { it.isJsonNull }
                ?.asLong
                ?.takeIf { it > 0L }
                ?: error("Missing list id")
            TraktCustomList(
                id = traktListId,
                name = item.get("name")?.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() } ?: error("Missing list name"),
                description = item.get("description")?.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() },
                privacy = item.get("privacy")?.takeUnless { it.isJsonNull }?.asString ?: "private",
                itemCount = item.get("item_count")?.takeUnless { it.isJsonNull }?.asInt?.coerceAtLeast(0) ?: 0
            )
        }.getOrNull()
    }.distinctBy { it.id }

    /**
     * Reads one page of a custom list for a single item type; extended=full asks for titles and
     * years along with ids.
     */
    override suspend fun items(
        accessToken: String?,
        listId: Long,
        type: TraktCustomListItemType,
        page: Int
    ): TraktCustomListItemsPage {
        require(listId > 0L && page in 1..10_000)
        var pageCount: Int? = null
        val values = gson.fromJson(
            request(
                path = "users/me/lists/$listId/items/${type.apiPath}?page=$page&limit=$CUSTOM_LIST_PAGE_SIZE&extended=full",
                token = accessToken,
                observeHeaders = { headers -> pageCount = headers["X-Pagination-Page-Count"]?.toIntOrNull()?.takeIf { it >= 0 } }
            ),
            JsonArray::class.java
        )
        val parsed = values.mapNotNull { element ->
            runCatching {
                val item = element.asJsonObject
                val media = item.getAsJsonObject(type.responseKey) ?: error("Missing list media")
                // Builds the identity and a display title for each type. Movies and shows need
                // their own title, while seasons and episodes are titled from their parent show.
                val (identity, title) = when (type) {
                    TraktCustomListItemType.MOVIE, TraktCustomListItemType.SHOW -> {
                        val tmdbId = media.positiveId("tmdb") ?: error("Missing TMDB id")
                        TraktCustomListItemIdentity(type, tmdbId) to
                            (media.get("title")?.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }
                                ?: error("Missing title"))
                    }
                    TraktCustomListItemType.SEASON, TraktCustomListItemType.EPISODE -> {
                        // The parent show may sit at the element's top level or inside the media
                        // object; the top level is checked first.
                        val show = item.getAsJsonObject("show") ?: media.getAsJsonObject("show")
                            ?: error("Missing parent show")
                        val tmdbId = show.positiveId("tmdb") ?: error("Missing parent show TMDB id")
                        val showTitle = show.get("title")?.takeUnless { it.isJsonNull }?.asString
                            ?.trim()?.takeIf { it.isNotEmpty() } ?: error("Missing parent show title")
                        if (type == TraktCustomListItemType.SEASON) {
                            // Season 0 is accepted, but episode numbers must be at least 1.
                            val seasonNumber = media.get("number")?.takeUnless { it.isJsonNull }?.asInt
                                ?.takeIf { it >= 0 } ?: error("Missing season number")
                            TraktCustomListItemIdentity(type, tmdbId, seasonNumber = seasonNumber) to
                                "$showTitle · Season $seasonNumber"
                        } else {
                            val seasonNumber = media.get("season")?.takeUnless { it.isJsonNull }?.asInt
                                ?.takeIf { it >= 0 } ?: error("Missing episode season")
                            val episodeNumber = media.get("number")?.takeUnless { it.isJsonNull }?.asInt
                                ?.takeIf { it > 0 } ?: error("Missing episode number")
                            // A blank episode title falls back to its number. For example, episode
                            // 3 of season 1 of a show titled X gives "X · S1E3 · Episode 3".
                            val episodeTitle = media.get("title")?.takeUnless { it.isJsonNull }?.asString
                                ?.trim()?.takeIf { it.isNotEmpty() } ?: "Episode $episodeNumber"
                            TraktCustomListItemIdentity(type, tmdbId, seasonNumber, episodeNumber) to
                                "$showTitle · S${seasonNumber}E$episodeNumber · $episodeTitle"
                        }
                    }
                }
                // Year, rank and list item id are optional: an out-of-range or non-numeric value
                // becomes null instead of failing the item.
                TraktCustomListItem(
                    identity = identity,
                    title = title,
                    year = media.get("year")?.takeUnless { it.isJsonNull }?.asInt?.takeIf { it in 1800..3000 },
                    rank = item.get("rank")?.takeUnless { it.isJsonNull }?.asInt?.takeIf { it > 0 },
                    listItemId = item.get("id")?.takeUnless { it.isJsonNull }?.let { id ->
                        runCatching { id.asLong }.getOrNull()
                    }?.takeIf { it > 0L }
                )
            }
        }
        // Uses the same more-pages rule as history, but with the 250-item page size.
        return TraktCustomListItemsPage(
            parsed.mapNotNull { it.getOrNull() },
            page,
            pageCount?.let { page < it } ?: (values.size() >= CUSTOM_LIST_PAGE_SIZE),
            parsed.count { it.isFailure }
        )
    }

    /**
     * Unlike the plain asLong calls elsewhere, a non-numeric id yields null here instead of
     * throwing.
     */
    private fun JsonObject.positiveId(key: String): Long? = getAsJsonObject("ids")
        ?.get(key)
        ?.takeUnless { it.isJsonNull }
        ?.let { value -> runCatching { value.asLong }.getOrNull() }
        ?.takeIf { it > 0L }

    /**
     * Creates a private list and maps the created list from the response body.
     */
    override suspend fun createList(
        accessToken: String?,
        name: String,
        description: String?
    ): TraktCustomList {
        require(name.isNotBlank())
        // Privacy is always sent as private, and a blank description is left out of the payload.
        val payload = buildMap<String, Any> {
            put("name", name.trim())
            put("privacy", "private")
            description?.trim()?.takeIf { it.isNotEmpty() }?.let { put("description", it) }
        }
        val item = gson.fromJson(
            request("users/me/lists", accessToken, payload),
            JsonObject::class.java
        )
        val ids = item.getAsJsonObject("ids") ?: error("Missing created list ids")
        // Response values are preferred; a name or description that is absent or blank falls back
        // to the trimmed inputs.
        return TraktCustomList(
            id = ids.get("trakt")?.takeUnless { it.isJsonNull }?.asLong?.takeIf { it > 0L }
                ?: error("Missing created list id"),
            name = item.get("name")?.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() } ?: name.trim(),
            description = item.get("description")?.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() } ?: description?.trim()?.takeIf { it.isNotEmpty() },
            privacy = item.get("privacy")?.takeUnless { it.isJsonNull }?.asString ?: "private",
            itemCount = item.get("item_count")?.takeUnless { it.isJsonNull }?.asInt?.coerceAtLeast(0) ?: 0
        )
    }

    /**
     * httpMethod must be given, because request would otherwise send a GET when payload is null.
     */
    override suspend fun deleteList(accessToken: String?, listId: Long) {
        require(listId > 0L)
        request(path = "users/me/lists/$listId", token = accessToken, httpMethod = "DELETE")
    }

    override suspend fun reorderLists(accessToken: String?, listIds: List<Long>) {
        // The ids must be non-empty, positive and free of duplicates; their order in the list is
        // the rank that is sent.
        require(listIds.isNotEmpty() && listIds.all { it > 0L } && listIds.distinct().size == listIds.size)
        request(
            path = "users/me/lists/reorder",
            token = accessToken,
            payload = mapOf("rank" to listIds)
        )
    }

    override suspend fun reorderItems(
        accessToken: String?,
        listId: Long,
        listItemIds: List<Long>
    ) {
        // Same rule as reorderLists, plus a positive list id.
        require(
            listId > 0L &&
                listItemIds.isNotEmpty() &&
                listItemIds.all { it > 0L } &&
                listItemIds.distinct().size == listItemIds.size
        )
        request(
            path = "users/me/lists/$listId/items/reorder",
            token = accessToken,
            payload = mapOf("rank" to listItemIds)
        )
    }

    /**
     * Movies and shows are addressed by TMDB id, but seasons and episodes need Trakt ids. Those
     * are resolved with extra GETs, which also go through request and so share its gate and queue.
     */
    override suspend fun setItem(
        accessToken: String?,
        listId: Long,
        identity: TraktCustomListItemIdentity,
        included: Boolean
    ) {
        require(listId > 0L)
        val ids: Map<String, Any> = when (identity.type) {
            TraktCustomListItemType.MOVIE, TraktCustomListItemType.SHOW -> {
                mapOf("tmdb" to identity.tmdbId)
            }
            TraktCustomListItemType.SEASON -> {
                // Fails unless the show search yields exactly one distinct Trakt id.
                val showTraktId = resolveShowTraktId(accessToken, identity.tmdbId)
                    ?: error("Could not match the show to Trakt")
                val seasonNumber = requireNotNull(identity.seasonNumber)
                val season = gson.fromJson(
                    request("shows/$showTraktId/seasons/$seasonNumber", accessToken),
                    JsonObject::class.java
                )
                // Rejects a response whose season number differs from the one requested.
                require(season.get("number")?.asInt == seasonNumber) {
                    "Trakt returned a different season"
                }
                val traktId = season.getAsJsonObject("ids")
                    ?.get("trakt")
                    ?.takeUnless { it.isJsonNull }
                    ?.asLong
                    ?.takeIf { it > 0L }
                    ?: error("Trakt season id is missing")
                mapOf("trakt" to traktId)
            }
            TraktCustomListItemType.EPISODE -> {
                val traktId = resolveEpisodeTraktId(
                    accessToken = accessToken,
                    identity = TraktMediaIdentity.EpisodeId(
                        showTmdbId = identity.tmdbId,
                        season = requireNotNull(identity.seasonNumber),
                        number = requireNotNull(identity.episodeNumber)
                    )
                ) ?: error("Could not match the episode to Trakt")
                mapOf("trakt" to traktId)
            }
        }
        // Including and removing send the same payload; a false flag only appends /remove to the
        // path.
        request(
            path = "users/me/lists/$listId/items${if (included) "" else "/remove"}",
            token = accessToken,
            payload = mapOf(identity.type.payloadKey to listOf(mapOf("ids" to ids)))
        )
    }

    /**
     * Returns false only when an episode cannot be matched to Trakt, and then nothing is sent.
     * HTTP failures throw instead.
     */
    override suspend fun scrobble(accessToken: String?, event: TraktScrobbleEvent): Boolean {
        val media = when (val identity = event.media) {
            is TraktMediaIdentity.MovieId -> "movie" to mapOf("ids" to mapOf("tmdb" to identity.tmdbId))
            is TraktMediaIdentity.EpisodeId -> {
                val traktEpisodeId = resolveEpisodeTraktId(accessToken, identity) ?: return false
                "episode" to mapOf("ids" to mapOf("trakt" to traktEpisodeId))
            }
        }
        val payload = mapOf(
            media.first to media.second,
            "progress" to event.progress
        )
        // The action's enum name, lowercased, becomes the last path segment.
        request("scrobble/${event.action.name.lowercase()}", accessToken, payload)
        return true
    }

    override suspend fun upload(
        accessToken: String?,
        events: List<TraktHistoryUpload>
    ): TraktHistoryUploadResult {
        // An empty batch returns at once without any request.
        if (events.isEmpty()) return TraktHistoryUploadResult.Success(0)
        // Events are bucketed by whole minute before sending. For example, watchedAtMs 125_000 and
        // 179_000 both fall in minute 2, so only the first event for that media is kept, and it is
        // sent with its time cut to the minute.
        val movies = mutableListOf<Map<String, Any>>()
        val episodes = mutableListOf<Map<String, Any>>()
        var skipped = 0
        // Events for the same media within the same minute are sent once.
        events.distinctBy { it.media to it.watchedAtMs / 60_000L }.forEach { event ->
            val watchedAt = Instant.ofEpochMilli(event.watchedAtMs)
                .truncatedTo(ChronoUnit.MINUTES)
                .toString()
            // Movies go by TMDB id. An episode with no Trakt match is counted as skipped, so one
            // unmatched episode does not block the rest of the batch.
            when (val media = event.media) {
                is TraktMediaIdentity.MovieId -> movies += mapOf(
                    "watched_at" to watchedAt,
                    "ids" to mapOf("tmdb" to media.tmdbId)
                )
                is TraktMediaIdentity.EpisodeId -> {
                    // Each episode that is not cached costs a search and a lookup request here,
                    // and each is spaced and gated by request.
                    val traktEpisodeId = resolveEpisodeTraktId(accessToken, media)
                    if (traktEpisodeId == null) skipped++ else episodes += mapOf(
                        "watched_at" to watchedAt,
                        "ids" to mapOf("trakt" to traktEpisodeId)
                    )
                }
            }
        }
        // When every event was skipped, no request is made and the local skips are still reported.
        if (movies.isEmpty() && episodes.isEmpty()) return TraktHistoryUploadResult.Success(0, skipped)
        val payload = buildMap {
            if (movies.isNotEmpty()) put("movies", movies)
            if (episodes.isNotEmpty()) put("episodes", episodes)
        }
        val result = gson.fromJson(request("sync/history", accessToken, payload), JsonObject::class.java)
        val added = result.getAsJsonObject("added")
        val updated = result.getAsJsonObject("updated")
        val notFound = result.getAsJsonObject("not_found")
        // Counts from added and updated are summed; an absent object or key counts as 0.
        val accepted = added.count("movies") + added.count("episodes") +
            updated.count("movies") + updated.count("episodes")
        // not_found holds arrays of unmatched items, and their lengths are added to the local
        // skips.
        val remoteSkipped = if (notFound != null) notFound.countArray("movies") + notFound.countArray("episodes") else 0
        return TraktHistoryUploadResult.Success(accepted, skipped + remoteSkipped)
    }

    /**
     * Maps a TMDB episode to its Trakt episode id, or null when it cannot be matched.
     */
    private suspend fun resolveEpisodeTraktId(
        accessToken: String?,
        identity: TraktMediaIdentity.EpisodeId
    ): Long? {
        // The map's lock is taken only around reads and writes, never around the suspending
        // network calls.
        synchronized(episodeIds) { episodeIds[identity] }?.let { return it }
        val showTraktId = resolveShowTraktId(accessToken, identity.showTmdbId) ?: return null
        val episode = gson.fromJson(
            request("shows/$showTraktId/seasons/${identity.season}/episodes/${identity.number}", accessToken),
            JsonObject::class.java
        )
        // A response for a different season or episode yields null, and that result is not cached.
        if (episode.get("season")?.asInt != identity.season ||
            episode.get("number")?.asInt != identity.number
        ) return null
        val traktEpisodeId = episode.getAsJsonObject("ids")
            ?.get("trakt")
            ?.takeUnless { it.isJsonNull }
            ?.asLong
            ?.takeIf { it > 0L }
            ?: return null
        synchronized(episodeIds) { episodeIds[identity] = traktEpisodeId }
        return traktEpisodeId
    }

    /**
     * Example: two search hits that carry the same Trakt id collapse to one and return it; hits
     * with two different Trakt ids, or none at all, return null.
     */
    private suspend fun resolveShowTraktId(accessToken: String?, showTmdbId: Long): Long? {
        val matches = gson.fromJson(
            request("search/tmdb/$showTmdbId?type=show", accessToken),
            JsonArray::class.java
        ).mapNotNull { element ->
            val item = element.asJsonObject
            // A hit counts only when it is of type show and its TMDB id equals the one searched.
            val ids = item.getAsJsonObject("show")?.getAsJsonObject("ids") ?: return@mapNotNull null
            if (item.get("type")?.asString != "show") return@mapNotNull null
            val tmdbId = ids.get("tmdb")?.takeUnless { it.isJsonNull }?.asLong ?: return@mapNotNull null
            if (tmdbId != showTmdbId) return@mapNotNull null
            ids.get("trakt")?.takeUnless { it.isJsonNull }?.asLong?.takeIf { it > 0L }
        }.distinct()
        return matches.singleOrNull()
    }

    /**
     * A null receiver, a missing key, JSON null or a negative number all count as 0.
     */
    private fun JsonObject?.count(key: String): Int =
        this?.get(key)?.takeUnless { it.isJsonNull }?.asInt?.coerceAtLeast(0) ?: 0

    /**
     * The length of the array under key, or 0 when it is absent.
     */
    private fun JsonObject.countArray(key: String): Int =
        getAsJsonArray(key)?.size() ?: 0

    /**
     * Authorization-code grant with a PKCE code_verifier; the client id and redirect URI come from
     * config.
     */
    override suspend fun exchange(code: String, verifier: String): TraktTokens = tokens(
        mapOf(
            "code" to code,
            "code_verifier" to verifier,
            "grant_type" to "authorization_code",
            "client_id" to config.clientId,
            "redirect_uri" to config.redirectUri
        )
    )

    /**
     * Refresh grant; the response is validated in tokens like a fresh exchange.
     */
    override suspend fun refresh(refreshToken: String): TraktTokens = tokens(
        mapOf(
            "refresh_token" to refreshToken,
            "grant_type" to "refresh_token",
            "client_id" to config.clientId,
            "redirect_uri" to config.redirectUri
        )
    )

    /**
     * The token goes in the body rather than as a bearer header, because the token argument is
     * null.
     */
    override suspend fun revoke(accessToken: String) {
        request("oauth/revoke", null, mapOf("token" to accessToken, "client_id" to config.clientId))
    }

    /**
     * Token calls send no bearer token.
     */
    private suspend fun tokens(payload: Map<String, String>): TraktTokens {
        val value = gson.fromJson(request("oauth/token", null, payload), TraktTokens::class.java)
        // Rejects a response with a missing or blank token, or a non-positive expiry or creation
        // time.
        require(!value.accessToken.isNullOrBlank() && !value.refreshToken.isNullOrBlank() && value.expiresIn > 0 && value.createdAt > 0) {
            "Invalid Trakt token response"
        }
        return value
    }

    /**
     * Throws if the user object or the username is missing.
     */
    override suspend fun username(accessToken: String?): String =
        gson.fromJson(request("users/settings", accessToken), JsonObject::class.java)
            .getAsJsonObject("user").get("username").asString

    override suspend fun profile(accessToken: String?): TraktUserProfile {
        val user = gson.fromJson(
            request("users/settings", accessToken),
            JsonObject::class.java
        ).getAsJsonObject("user") ?: error("Missing Trakt user")
        // profileString trims, so a blank username is treated as missing.
        val username = user.profileString("username") ?: error("Missing Trakt username")
        return TraktUserProfile(
            username = username,
            name = user.profileString("name"),
            location = user.profileString("location"),
            about = user.profileString("about"),
            gender = user.profileString("gender"),
            age = user.get("age")?.takeUnless { it.isJsonNull }?.let { value ->
                runCatching { value.asInt }.getOrNull()
            }?.takeIf { it in 1..120 },
            joinedAt = user.profileString("joined_at"),
            vip = user.get("vip")?.takeUnless { it.isJsonNull }?.let { value ->
                runCatching { value.asBoolean }.getOrNull()
            } ?: false
        )
    }

    /**
     * Returns null for an absent, JSON-null or blank value; otherwise the trimmed text.
     */
    private fun JsonObject.profileString(key: String): String? =
        get(key)?.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Returns the body of a 2xx response and throws TraktApiException for any other status.
     */
    private suspend fun request(
        path: String,
        token: String? = null,
        payload: Map<String, Any>? = null,
        observeHeaders: ((Headers) -> Unit)? = null,
        httpMethod: String? = null
    ): String = withContext(Dispatchers.IO) {
        requestMutex.withLock {
            val waitUntil = System.currentTimeMillis()
            // While the gate is set, this fails fast with a locally made 429 instead of waiting.
            // For example, 1_500 ms left gives (1_500 + 999) / 1_000 = 2 seconds.
            if (waitUntil < nextRequestAt) {
                throw TraktApiException(
                    status = 429,
                    retryAfterSeconds = ((nextRequestAt - waitUntil) + 999L) / 1000L
                )
            }
            // DELETE must be asked for explicitly; otherwise having a payload selects POST. Any
            // other method name fails the require.
            val method = httpMethod ?: if (payload == null) "GET" else "POST"
            require(method in setOf("GET", "POST", "DELETE"))
            if (method != "GET") {
                // Write requests are spaced at least one second apart.
                delay(((lastWriteAt + 1_000L) - waitUntil).coerceAtLeast(0L))
                // Example: a last write at 10_000 and a current time of 10_300 gives a 700 ms
                // delay. GETs skip this spacing but still wait for the mutex.
                lastWriteAt = System.currentTimeMillis()
            }
            // requireNotNull turns a path that cannot be resolved into an
            // IllegalArgumentException.
            val url = requireNotNull(baseUrl.resolve(path))
            val request = Request.Builder()
                .url(url)
                .header("trakt-api-key", config.clientId)
                .header("trakt-api-version", "2")
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("User-Agent", userAgent)
            // The Authorization header is left out when token is null, as for discovery and OAuth
            // calls.
            token?.let { request.header("Authorization", "Bearer $it") }
            // A POST with a null payload sends {}; a GET keeps the builder's default method.
            when (method) {
                "DELETE" -> request.delete()
                "POST" -> request.post((payload ?: emptyMap<String, Any>()).let(gson::toJson).toRequestBody("application/json".toMediaType()))
            }
            // execute blocks, which is why the whole block runs on Dispatchers.IO.
            client.newCall(request.build()).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // Reads the error field when the body is JSON; otherwise the error is null.
                    val error = runCatching { gson.fromJson(body, JsonObject::class.java)?.get("error")?.asString }.getOrNull()
                    val retryAfter = response.header("Retry-After").retryAfter()
                    if (response.code == 429) {
                        // Back off exponentially with jitter when the server gives no Retry-After, capped at one year.
                        rateLimitFailures = (rateLimitFailures + 1).coerceAtMost(6)
                        // The fallback is 2 to the power of the failure count plus 1 to 3 seconds:
                        // the first 429 gives 3 to 5 s, and the sixth and later give 65 to 67 s. A
                        // server Retry-After takes precedence, and the seconds are capped at one
                        // year before being turned into milliseconds.
                        val fallback = (1L shl rateLimitFailures) + Random.nextLong(1L, 4L)
                        nextRequestAt = System.currentTimeMillis() + (retryAfter ?: fallback)
                            .coerceAtMost(365L * 24L * 60L * 60L) * 1000L
                    }
                    // Other error statuses leave the gate alone but still report any Retry-After.
                    throw TraktApiException(response.code, error, retryAfter)
                }
                // The backoff counter is reset only after a successful response.
                rateLimitFailures = 0
                // Headers are observed only on success and before the body is returned, so a
                // caller's pageCount is set before it parses.
                observeHeaders?.invoke(response.headers)
                body
            }
        }
    }

    /**
     * Accepts delta-seconds or an RFC 1123 date. A negative number or a past date gives 0, while
     * null or unparsable text gives null.
     */
    private fun String?.retryAfter(): Long? = this?.toLongOrNull()?.coerceAtLeast(0L)
        ?: runCatching {
            val retryAt = ZonedDateTime.parse(this, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond()
            (retryAt - System.currentTimeMillis() / 1000L).coerceAtLeast(0L)
        }.getOrNull()

    private companion object {
        const val SYNC_PAGE_SIZE = 100
        const val MAX_SYNC_PAGES = 50
        const val DISCOVERY_PAGE_SIZE = 100
        // Used both as the query limit and as the full-page size in the more-pages fallback for
        // custom lists.
        const val CUSTOM_LIST_PAGE_SIZE = 250
    }
}
