/*
 * Speaks the Stalker portal protocol for the app's StalkerApiService. Every public call funnels
 * into execute, which builds the load-endpoint URL from type, action and parameters, sends the
 * MAC, language, time zone and captured cookies as one Cookie header (plus the bearer token once a
 * session exists), takes a permit from the request coordinator at the priority found in the
 * coroutine context, and passes the response through a call block and handler before unwrapping
 * its "js" member. handshake has to come first: it tries the candidate load endpoints in turn, and
 * the session it returns carries the endpoint and token that all later calls use. Cookies and
 * resolved load URLs are kept per provider id in concurrent maps shared by every call.
 */
package com.bririro.data.remote.stalker

import android.util.Log
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result
import com.bririro.domain.model.StalkerRequestPriority
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * A held slot for one portal request.
 */
data class StalkerNetworkPermit(
    val providerId: Long,
    val priority: StalkerRequestPriority,
    val acquiredAt: Long
)

/**
 * Tracks each portal's requests: when one last got an answer that was not a rate limit.
 */
class StalkerRequestCoordinator {
    /**
     * Keyed by provider id; an entry is only ever overwritten, never removed, so the map holds the
     * latest time for each provider that has succeeded.
     */
    private val lastSuccessAt = ConcurrentHashMap<Long, Long>()

    /**
     * Only stamps a permit with the current time; it never waits or refuses, so acquiring cannot
     * block or fail.
     */
    fun acquire(providerId: Long, priority: StalkerRequestPriority): StalkerNetworkPermit =
        StalkerNetworkPermit(providerId, priority, System.currentTimeMillis())

    /**
     * Only the permit's provider id is used, and the stored time is the moment of this call rather
     * than the permit's acquiredAt.
     */
    fun recordNetworkSuccess(permit: StalkerNetworkPermit) {
        lastSuccessAt[permit.providerId] = System.currentTimeMillis()
    }

    /**
     * Null for a provider that has no recorded success yet.
     */
    fun lastNetworkSuccessAt(providerId: Long): Long? = lastSuccessAt[providerId]

    /**
     * A request of the portal that failed, logged with its provider.
     */
    fun recordFailure(providerId: Long, error: Throwable) {
        // Only the error's message is logged, not its stack trace.
        Log.w("StalkerRequestCoordinator", "provider $providerId request failed: ${error.message}")
    }
}

/**
 * Writes one debug log line per HTTP response and keeps no state.
 */
object StalkerTelemetry {
    fun httpResponse(
        profileId: Long,
        endpointFamily: String,
        command: String,
        durationMs: Long,
        bytes: Long,
        statusCode: Int,
        result: String
    ) {
        Log.d(
            "StalkerTelemetry",
            "provider=$profileId endpoint=$endpointFamily command=$command status=$statusCode result=$result " +
                "durationMs=$durationMs bytes=$bytes"
        )
    }
}

/**
 * The Stalker (Ministra / MAG middleware) portal protocol over OkHttp: every action is a GET of the
 * portal's load endpoint with type and action parameters, the MAC in a cookie and, after the
 * handshake, the bearer token; answers are JSON wrapped in {"js": …}.
 */
@Singleton
class OkHttpStalkerApiService @Inject constructor(
    private val okHttpClient: OkHttpClient
) : StalkerApiService {
    /**
     * Thrown when create_link answers with the media itself: the request URL is the stream.
     */
    class DirectCreateLinkResponse(val url: String) : Exception("create_link returned media")

    val requestCoordinator = StalkerRequestCoordinator()
    private val resolvedLoadUrls = ConcurrentHashMap<Long, String>()
    private val cookies = ConcurrentHashMap<Long, Map<String, String>>()
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * The candidates are tried in order. A failure on one is remembered and the loop moves to the
     * next, while cancellation ends the whole handshake at once.
     */
    override suspend fun handshake(profile: StalkerDeviceProfile): Result<StalkerSession> = call {
        var lastError: Throwable? = null
        // An unparsable portal address makes loadUrlCandidates throw here, and call turns that
        // into an error result.
        for (loadUrl in loadUrlCandidates(profile.portalUrl)) {
            val token = try {
                val js = execute(profile, null, loadUrl, "stb", "handshake", mapOf("token" to "", "prehash" to ""))
                (js as? JsonObject)?.string("token").orEmpty()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastError = e
                continue
            }
            // The first endpoint that answers with a non-blank token wins and becomes the
            // session's load URL; a blank token is remembered as inconclusive and the next
            // candidate is tried.
            if (token.isNotBlank()) return@call StalkerSession(token = token, loadUrl = loadUrl)
            lastError = StalkerApiError.ReadinessInconclusive("The portal answered the handshake without a token.")
        }
        // When no candidate succeeds, the error thrown is the one recorded for the last candidate
        // tried.
        throw lastError ?: StalkerApiError.Portal("No portal endpoint answered.")
    }

    override suspend fun getProfile(session: StalkerSession, profile: StalkerDeviceProfile) = call {
        val js = execute(
            profile, session, session.loadUrl, "stb", "get_profile",
            mapOf(
                "hd" to "1", "sn" to profile.serialNumber, "stb_type" to "MAG250",
                "device_id" to profile.deviceId, "device_id2" to profile.deviceId, "auth_second_step" to "1"
            )
        ) as? JsonObject ?: throw StalkerApiError.ReadinessInconclusive("The portal sent no profile.")
        // A portal that has not confirmed the device sends "id": null.
        val accountId = if (js["id"] is JsonNull) "" else js.string("id")
        // A device counts as verified only when the account id is non-blank, so a null or empty id
        // leaves it unverified; a missing status becomes 0.
        StalkerProviderProfile(
            accountId = accountId,
            name = js.string("fname", "login", "name"),
            status = js.int("status") ?: 0,
            verified = accountId.isNotBlank()
        )
    }

    /**
     * Category rows that are not JSON objects are skipped, and an answer that is not an array
     * gives an empty list.
     */
    override suspend fun getGenres(session: StalkerSession, profile: StalkerDeviceProfile) =
        call { categories(execute(profile, session, session.loadUrl, "itv", "get_genres")) }

    override suspend fun getVodCategories(session: StalkerSession, profile: StalkerDeviceProfile) =
        call { categories(execute(profile, session, session.loadUrl, "vod", "get_categories")) }

    override suspend fun getSeriesCategories(session: StalkerSession, profile: StalkerDeviceProfile) =
        call { categories(execute(profile, session, session.loadUrl, "series", "get_categories")) }

    override suspend fun getLiveStreamsPage(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        categoryId: String,
        page: Int
    ) = call {
        // The page number is sent as "p"; pagedItems records the same number in its result.
        pagedItems(execute(profile, session, session.loadUrl, "itv", "get_ordered_list", mapOf("genre" to categoryId, "p" to "$page")), page)
    }

    override suspend fun getVodStreamsPage(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        categoryId: String,
        page: Int,
        searchQuery: String?
    ) = call {
        val params = mutableMapOf("category" to categoryId, "p" to "$page")
        // The search parameter is sent only when a query is given.
        searchQuery?.let { params["search"] = it }
        pagedItems(execute(profile, session, session.loadUrl, "vod", "get_ordered_list", params), page)
    }

    override suspend fun getSeriesPage(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        categoryId: String,
        page: Int
    ) = call {
        pagedItems(execute(profile, session, session.loadUrl, "series", "get_ordered_list", mapOf("category" to categoryId, "p" to "$page")), page)
    }

    override suspend fun getSeriesItems(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        seriesId: String,
        seasonId: String?
    ) = call {
        // Episodes come through the series list action. A null season is sent as "0", and only
        // page 1 is requested, so just the first page is read.
        val params = mapOf("movie_id" to seriesId, "season_id" to (seasonId ?: "0"), "episode_id" to "0", "p" to "1")
        pagedItems(execute(profile, session, session.loadUrl, "series", "get_ordered_list", params), 1)
    }

    override suspend fun getShortEpg(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        channelId: String,
        limit: Int
    ) = call {
        val js = execute(profile, session, session.loadUrl, "itv", "get_short_epg", mapOf("ch_id" to channelId, "size" to "$limit"))
        // An answer that is not an array gives an empty list.
        programRecords(js as? JsonArray, channelId)
    }

    override suspend fun getEpgInfo(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        periodHours: Int
    ) = call {
        // The data object maps channel ids to their program rows, and each key serves as the
        // fallback channel id for its rows; missing data gives an empty list.
        val js = execute(profile, session, session.loadUrl, "itv", "get_epg_info", mapOf("period" to "$periodHours"))
        ((js as? JsonObject)?.get("data") as? JsonObject).orEmpty().flatMap { (channelId, rows) -> programRecords(rows as? JsonArray, channelId) }
    }

    private fun programRecords(rows: JsonArray?, channelId: String) = rows.orEmpty().mapNotNull { element ->
        val row = element as? JsonObject ?: return@mapNotNull null
        // Timestamps arrive in epoch seconds and are multiplied by 1000, so 60 becomes 60000 ms. A
        // row with a missing or non-numeric start or stop is dropped, and a blank ch_id falls back
        // to the given channel id.
        StalkerProgramRecord(
            id = row.string("id"),
            channelId = row.string("ch_id").ifBlank { channelId },
            name = row.string("name"),
            description = row.string("descr"),
            startMillis = (row["start_timestamp"] as? JsonPrimitive)?.longOrNull?.times(1000) ?: return@mapNotNull null,
            endMillis = (row["stop_timestamp"] as? JsonPrimitive)?.longOrNull?.times(1000) ?: return@mapNotNull null,
            hasArchive = row.int("mark_archive") == 1
        )
    }

    override suspend fun createLink(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        contentType: ContentType,
        cmd: String
    ): Result<String> = call {
        // Live content uses the itv type, and every other content type goes through vod.
        val type = if (contentType == ContentType.LIVE) "itv" else "vod"
        try {
            // When the answer holds no cmd, the item is reported as having no stream.
            val js = execute(profile, session, session.loadUrl, type, "create_link", mapOf("cmd" to cmd))
            (js as? JsonObject)?.string("cmd")?.let(StalkerUrlFactory::commandUrl)
                ?: throw StalkerApiError.Portal("The portal gave no stream for this item.")
        } catch (direct: DirectCreateLinkResponse) {
            // The direct-media case is not an error: the URL carried by the exception becomes the
            // result.
            direct.url
        }
    }

    /**
     * The last path segment, for example "load.php" for a URL ending in "/server/load.php".
     */
    fun endpointFamily(request: Request): String = request.url.encodedPath.substringAfterLast('/')

    fun looksLikeHtml(text: String): Boolean = text.trimStart().let { it.startsWith("<!DOCTYPE", true) || it.startsWith("<html", true) }

    fun actionSuffix(action: String): String = if (action.isBlank()) "" else " for $action"

    /**
     * 429 is checked first, so a rate-limit page in HTML still counts as rate limiting. Other
     * answers quote at most 200 characters of the body, or just the status when the body is blank.
     */
    fun toStalkerHttpError(response: Response, looksLikeHtml: Boolean, body: String): StalkerApiError = when {
        response.code == 429 -> StalkerApiError.RateLimited("The portal is limiting requests (HTTP 429).")
        looksLikeHtml -> StalkerApiError.Http(response.code, "The portal answered with a web page (HTTP ${response.code}).")
        else -> StalkerApiError.Http(response.code, body.take(200).ifBlank { "HTTP ${response.code}" })
    }

    fun isDirectMediaResponse(response: Response): Boolean {
        val type = response.header("Content-Type").orEmpty().lowercase()
        // Video types, any mpegurl playlist type and octet-stream all count as media rather than a
        // JSON answer.
        return type.startsWith("video/") || "mpegurl" in type || type.startsWith("application/octet-stream")
    }

    /**
     * List actions may return whole catalogs and get 16 MiB; every other action gets 2 MiB.
     */
    fun maxBodyBytesForAction(action: String): Int =
        if (action.startsWith("get_ordered_list") || action.startsWith("get_all")) 16 * 1024 * 1024 else 2 * 1024 * 1024

    fun readBodyBounded(inputStream: InputStream, charsetName: String, limit: Int, action: String): String {
        // Reading one byte past the limit tells an answer of exactly limit bytes (accepted) from a
        // larger one (rejected) without reading the rest; with a 2 MiB limit, 2097153 bytes read
        // means too large.
        val bytes = inputStream.readNBytes(limit + 1)
        if (bytes.size > limit) throw StalkerApiError.Portal("The portal's answer${actionSuffix(action)} is too large.")
        return String(bytes, charset(charsetName))
    }

    fun parseCreateLinkEnvelope(inputStream: InputStream, charsetName: String, action: String): JsonElement =
        parsePortalJson(readBodyBounded(inputStream, charsetName, maxBodyBytesForAction(action), action), action)

    fun parsePortalJson(body: String, action: String): JsonElement =
        runCatching { json.parseToJsonElement(body) }.getOrElse {
            throw StalkerApiError.Portal("The portal's answer${actionSuffix(action)} is not JSON.")
        }

    fun ensureNoPortalError(parsed: JsonElement) {
        // An answer that is not a JSON object passes without a check.
        val envelope = parsed as? JsonObject ?: return
        val js = envelope["js"]
        // The error may sit at the top level or inside js; when both are set, the top-level
        // message wins.
        val message = envelope.string("error").ifBlank { (js as? JsonObject)?.string("error").orEmpty() }
        if (message.isNotBlank()) throw StalkerApiError.Portal(message)
    }

    fun recordResolvedLoadUrl(request: Request, response: Response, profile: StalkerDeviceProfile) {
        // response.request is the final request after redirects, so this stores the endpoint that
        // actually answered, with its query removed.
        resolvedLoadUrls[profile.providerId] = response.request.url.newBuilder().query(null).build().toString()
    }

    fun captureResponseCookies(response: Response, profile: StalkerDeviceProfile) {
        // From each Set-Cookie header only the first name=value pair is kept; attributes after ';'
        // and headers without '=' are dropped.
        val received = response.headers("Set-Cookie").mapNotNull { header ->
            header.substringBefore(';').split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() }
        }
        // The new cookies are merged over the stored ones, so a new value for an existing name
        // replaces the old one.
        if (received.isNotEmpty()) cookies[profile.providerId] = cookies[profile.providerId].orEmpty() + received
    }

    fun resolvedLoadUrl(providerId: Long): String? = resolvedLoadUrls[providerId]

    /**
     * The load endpoints a portal address may stand for, load.php ones first: the address itself
     * when it names one, else the server/load.php beside its "/c/" page and the origin's portal.php.
     */
    internal fun loadUrlCandidates(portalUrl: String): List<String> {
        val trimmed = portalUrl.trim().substringBefore('?').trimEnd('/')
        // An address that already names a .php endpoint is the only candidate.
        if (trimmed.endsWith(".php", ignoreCase = true)) return listOf(trimmed)
        val url = trimmed.toHttpUrl()
        val base = trimmed.removeSuffix("/c")
        // The origin always spells out the port, so the same host with an implicit port can
        // produce strings that differ and survive distinct.
        val origin = "${url.scheme}://${url.host}:${url.port}"
        return listOf("$base/server/load.php", "$origin/stalker_portal/server/load.php", "$origin/portal.php")
            .distinct()
            .sortedWith(LoadPhpFirstComparator())
    }

    private suspend fun execute(
        profile: StalkerDeviceProfile,
        session: StalkerSession?,
        loadUrl: String,
        type: String,
        action: String,
        params: Map<String, String> = emptyMap()
    ): JsonElement {
        // JsHttpRequest is added after the caller's parameters.
        val url = loadUrl.toHttpUrl().newBuilder()
            .addQueryParameter("type", type)
            .addQueryParameter("action", action)
            .apply { params.forEach { (name, value) -> addQueryParameter(name, value) } }
            .addQueryParameter("JsHttpRequest", "1-xml")
            .build()
        // Stored cookies are added after the fixed ones, so a portal cookie with the same name
        // (for example mac) replaces the fixed value.
        val cookieHeader = (
            mapOf("mac" to profile.macAddress, "stb_lang" to "en", "timezone" to profile.timeZoneId) +
                cookies[profile.providerId].orEmpty()
            ).entries.joinToString("; ") { "${it.key}=${it.value}" }
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", profile.userAgent)
            .header("X-User-Agent", "Model: MAG250; Link: WiFi")
            .header("Referer", profile.portalUrl)
            .header("Cookie", cookieHeader)
            .apply { session?.let { header("Authorization", "Bearer ${it.token}") } }
            .build()
        // A coroutine without a priority element is treated as background work.
        val priority = currentCoroutineContext()[StalkerRequestPriorityContext]?.priority ?: StalkerRequestPriority.BACKGROUND
        val permit = requestCoordinator.acquire(profile.providerId, priority)
        val handler = ExecuteJsonRequestHandler(profile, this, request, action, System.currentTimeMillis())
        val block = TransportAwareStalkerCallBlock(Ref.BooleanRef(), this, permit) { response -> handler(response) }
        // The blocking call runs on the IO dispatcher, and use closes the response once the block
        // returns, so the block has to finish reading the body inside it.
        val parsed = withContext(Dispatchers.IO) {
            okHttpClient.newCall(request).execute().use { response -> block(response) }
        } as JsonElement
        // Only the js member goes back to the caller; an answer that is not an object, or that has
        // no js, becomes JsonNull, which the callers' casts treat as no data.
        return (parsed as? JsonObject)?.get("js") ?: JsonNull
    }

    private fun categories(js: JsonElement): List<StalkerCategoryRecord> =
        (js as? JsonArray).orEmpty().mapNotNull { element ->
            val row = element as? JsonObject ?: return@mapNotNull null
            StalkerCategoryRecord(id = row.string("id"), name = row.string("title", "name"))
        }

    /**
     * Unlike the other parsers, an answer that is not an object is an error here rather than an
     * empty result.
     */
    private fun pagedItems(js: JsonElement, page: Int): StalkerPagedItems {
        val body = js as? JsonObject ?: throw StalkerApiError.Portal("The portal sent no list.")
        val rows = (body["data"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
        // Missing counts fall back to the rows received, so 14 rows with no totals report 14 items
        // in pages of 14.
        return StalkerPagedItems(
            items = rows.map { row ->
                StalkerItemRecord(
                    id = row.string("id"),
                    name = row.string("name"),
                    number = row.int("number") ?: 0,
                    cmd = row.string("cmd"),
                    logo = row.string("logo", "screenshot_uri").ifBlank { null },
                    xmltvId = row.string("xmltv_id").ifBlank { null },
                    categoryId = row.string("tv_genre_id", "category_id").ifBlank { null },
                    tvArchive = row.int("tv_archive") == 1,
                    archiveDays = row.int("tv_archive_duration") ?: 0,
                    year = row.string("year").ifBlank { null },
                    rating = row.string("rating_imdb").toFloatOrNull() ?: 0f,
                    description = row.string("description").ifBlank { null },
                    isSeries = row.int("is_series") == 1
                )
            },
            page = page,
            totalItems = body.int("total_items") ?: rows.size,
            pageSize = body.int("max_page_items") ?: rows.size
        )
    }

    /**
     * Cancellation is rethrown unchanged; any other Exception becomes an error with its message or
     * class name.
     */
    private suspend fun <T> call(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.error(e.message ?: e.javaClass.simpleName, e)
    }

    /**
     * Lets the parsers treat a missing or mistyped array as empty.
     */
    private fun JsonArray?.orEmpty(): List<JsonElement> = this ?: emptyList()
}
