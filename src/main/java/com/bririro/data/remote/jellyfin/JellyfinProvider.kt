/*
 * Talks to a Jellyfin server over OkHttp and kotlinx JSON. authenticate posts the user name and
 * password and turns the answer into a session, and every later call takes that session, sends its
 * token in the authorization header and maps the JSON answer into plain data classes. Each public
 * suspend call sends its request through execute on the IO dispatcher and wraps the outcome with
 * call, so HTTP, network and parsing failures come back as an error result while cancellation
 * still propagates. The session keeps the normalized server URL, and the other calls append their
 * paths to it.
 */
package com.bririro.data.remote.jellyfin

import android.net.Uri
import com.bririro.domain.model.Result
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A signed-in Jellyfin user: the access token the server issued and the user's id.
 */
data class JellyfinSession(
    val serverUrl: String,
    val userId: String,
    val accessToken: String
)

data class JellyfinLibrary(val id: String, val name: String, val collectionType: String?)

data class JellyfinItem(
    val id: String,
    val name: String,
    val type: String,
    val productionYear: Int? = null,
    val communityRating: Float? = null,
    val seriesId: String? = null,
    val parentIndexNumber: Int? = null,
    val indexNumber: Int? = null,
    val container: String? = null
)

data class JellyfinItemsPage(val items: List<JellyfinItem>, val totalRecordCount: Int, val startIndex: Int)

/**
 * The Jellyfin server API: sign in by user name, the user's libraries (views), their items page
 * by page, and the stream URL of an item.
 */
@Singleton
class JellyfinProvider @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val json: Json
) {
    suspend fun authenticate(serverUrl: String, username: String, password: String): Result<JellyfinSession> = call {
        val base = normalizeServerUrl(serverUrl)
        val body = buildJsonObject {
            put("Username", username)
            put("Pw", password)
        }.toString().toRequestBody("application/json".toMediaType())
        // The sign-in request carries the client header without a token; a 401 answer is turned
        // into JellyfinAuthenticationException inside execute.
        val answer = execute(
            Request.Builder().url("$base/Users/AuthenticateByName").post(body).header(AUTH_HEADER, authorization(null)).build()
        ) as? JsonObject ?: throw IOException("The server's sign-in answer is not an object.")
        // A missing user id or access token throws, and call turns that into an error result.
        JellyfinSession(
            serverUrl = base,
            userId = (answer["User"] as? JsonObject)?.text("Id") ?: throw IOException("The server sent no user."),
            accessToken = answer.text("AccessToken") ?: throw IOException("The server sent no access token.")
        )
    }

    suspend fun getLibraries(session: JellyfinSession): Result<List<JellyfinLibrary>> = call {
        // A non-object answer becomes null, and items() treats null as having no rows, so this
        // yields an empty list instead of failing.
        val answer = execute(authorized(session, "${session.serverUrl}/Users/${session.userId}/Views")) as? JsonObject
        answer.items().map { JellyfinLibrary(it.text("Id").orEmpty(), it.text("Name").orEmpty(), it.text("CollectionType")) }
    }

    /**
     * One page of a library's items of the given types (Movie, Series, Episode …), searched
     * through sub-folders.
     */
    suspend fun getItems(
        session: JellyfinSession,
        parentId: String,
        includeItemTypes: String,
        startIndex: Int = 0,
        limit: Int = 100
    ): Result<JellyfinItemsPage> = call {
        // Uri.Builder encodes each query value. With startIndex 100 and limit 100 this asks for
        // items 100 through 199.
        val url = Uri.parse("${session.serverUrl}/Users/${session.userId}/Items").buildUpon()
            .appendQueryParameter("ParentId", parentId)
            .appendQueryParameter("IncludeItemTypes", includeItemTypes)
            .appendQueryParameter("Recursive", "true")
            .appendQueryParameter("StartIndex", "$startIndex")
            .appendQueryParameter("Limit", "$limit")
            .build().toString()
        val answer = execute(authorized(session, url)) as? JsonObject
        // text returns the content of any JSON primitive, numbers included, so numeric fields are
        // read as strings and parsed with toIntOrNull or toFloatOrNull; a missing or malformed
        // value becomes null. The page records the startIndex that was requested, not one read
        // from the answer, and a missing total becomes 0.
        JellyfinItemsPage(
            items = answer.items().map { row ->
                JellyfinItem(
                    id = row.text("Id").orEmpty(),
                    name = row.text("Name").orEmpty(),
                    type = row.text("Type").orEmpty(),
                    productionYear = row.text("ProductionYear")?.toIntOrNull(),
                    communityRating = row.text("CommunityRating")?.toFloatOrNull(),
                    seriesId = row.text("SeriesId"),
                    parentIndexNumber = row.text("ParentIndexNumber")?.toIntOrNull(),
                    indexNumber = row.text("IndexNumber")?.toIntOrNull(),
                    container = row.text("Container")
                )
            },
            totalRecordCount = answer?.text("TotalRecordCount")?.toIntOrNull() ?: 0,
            startIndex = startIndex
        )
    }

    /**
     * Both the item id and the token are URL-encoded; the token travels as a query parameter, so
     * the URL works for a client that sends no headers.
     */
    fun streamUrl(session: JellyfinSession, itemId: String): String =
        "${session.serverUrl}/Videos/${Uri.encode(itemId)}/stream?static=true&api_key=${Uri.encode(session.accessToken)}"

    private fun authorized(session: JellyfinSession, url: String): Request =
        Request.Builder().url(url).header(AUTH_HEADER, authorization(session.accessToken)).build()

    /**
     * With a null token only the client fields are sent; with a token, ', Token="…"' is appended
     * to the same header value.
     */
    private fun authorization(token: String?): String =
        "MediaBrowser Client=\"BririRo\", Device=\"Android TV\", DeviceId=\"bririro-tv\", Version=\"1.0\"" +
            (token?.let { ", Token=\"$it\"" } ?: "")

    /**
     * The blocking execute runs on the IO dispatcher, and use closes the response on every path,
     * including the throws.
     */
    private suspend fun execute(request: Request): JsonElement = withContext(Dispatchers.IO) {
        okHttpClient.newCall(request).execute().use { response ->
            if (response.code == 401) throw JellyfinAuthenticationException("The server refused the user name or password.")
            if (!response.isSuccessful) throw IOException("The server answered HTTP ${response.code}.")
            // A missing body is read as an empty string before parsing.
            json.parseToJsonElement(response.body?.string().orEmpty())
        }
    }

    private fun JsonObject?.items(): List<JsonObject> =
        (this?.get("Items") as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

    private fun JsonObject.text(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull

    /**
     * CancellationException is rethrown first so that coroutine cancellation is not turned into an
     * error result; any other Exception becomes an error carrying its message or, failing that,
     * its class name.
     */
    private suspend fun <T> call(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.error(e.message ?: e.javaClass.simpleName, e)
    }

    private fun normalizeServerUrl(serverUrl: String): String = serverUrl.trim().trimEnd('/')

    private companion object {
        const val AUTH_HEADER = "X-Emby-Authorization"
    }
}

/**
 * Extends IOException, so a refused sign-in can be told apart from other I/O failures while still
 * being caught as an IOException.
 */
class JellyfinAuthenticationException(message: String) : IOException(message)
