package com.bririro.app.navigation

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import com.bririro.core.navigation.ExternalNavigationRequest
import com.bririro.core.navigation.PlayerNavigationRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Reads what an intent from outside asks of the app:
 * - a search (ACTION_SEARCH or Google's search action) with a query gives Search;
 * - a bririro://player link gives Player, with the request's fields as query parameters;
 * - any other bririro:// link whose host and path form an app route gives Destination;
 * - a viewed or shared M3U playlist (by mime type, else by the .m3u or .m3u8 name) gives ImportM3u;
 * - a viewed or shared backup (JSON by mime type or .json name) gives ImportBackup.
 * Anything else, a plain launch included, gives null.
 */
class ExternalNavigationRequestParser @Inject constructor(
    @param:ApplicationContext private val context: Context
) {
    fun parse(intent: Intent?): ExternalNavigationRequest? {
        intent ?: return null
        return when (intent.action) {
            Intent.ACTION_SEARCH, GOOGLE_SEARCH_ACTION -> intent.getStringExtra(SearchManager.QUERY)
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let(ExternalNavigationRequest::Search)
            Intent.ACTION_VIEW -> intent.data?.let { uri -> parseViewedUri(uri, intent.type) }
            Intent.ACTION_SEND -> sharedUri(intent)?.let { uri -> parseFileUri(uri, intent.type) }
            else -> null
        }
    }

    private fun parseViewedUri(uri: Uri, intentType: String?): ExternalNavigationRequest? {
        if (uri.scheme == APP_SCHEME) {
            if (uri.host == PLAYER_HOST) {
                return parsePlayerRequest(uri)?.let(ExternalNavigationRequest::Player)
            }
            val route = listOfNotNull(uri.host, uri.encodedPath?.trim('/')?.takeIf { it.isNotEmpty() })
                .joinToString("/") + (uri.encodedQuery?.let { "?$it" } ?: "")
            return AppRouteCodec.decode(route)?.let(ExternalNavigationRequest::Destination)
        }
        return parseFileUri(uri, intentType)
    }

    private fun parseFileUri(uri: Uri, intentType: String?): ExternalNavigationRequest? {
        if (uri.scheme !in FILE_SCHEMES) return null
        val mimeType = (intentType ?: resolvedType(uri))?.lowercase()?.substringBefore(';')?.trim()
        val name = (displayName(uri) ?: uri.lastPathSegment).orEmpty().lowercase()
        return when {
            mimeType in M3U_MIME_TYPES || name.endsWith(".m3u") || name.endsWith(".m3u8") ->
                ExternalNavigationRequest.ImportM3u(uri.toString())
            mimeType in BACKUP_MIME_TYPES || name.endsWith(".json") ->
                ExternalNavigationRequest.ImportBackup(uri.toString())
            else -> null
        }
    }

    /**
     * The shared file, else a shared text that is a web address.
     */
    @Suppress("DEPRECATION")
    private fun sharedUri(intent: Intent): Uri? =
        (intent.getParcelableExtra(Intent.EXTRA_STREAM) as? Uri)
            ?: intent.getStringExtra(Intent.EXTRA_TEXT)
                ?.trim()
                ?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
                ?.let(Uri::parse)

    /**
     * streamUrl, channelId and providerId are required; contentType defaults to LIVE and
     * returnRoute is an app route.
     */
    private fun parsePlayerRequest(uri: Uri): PlayerNavigationRequest? {
        val streamUrl = uri.getQueryParameter("streamUrl")?.takeIf { it.isNotBlank() } ?: return null
        val channelId = uri.getQueryParameter("channelId")?.toLongOrNull() ?: return null
        val providerId = uri.getQueryParameter("providerId")?.toLongOrNull() ?: return null
        return playerNavigationRequest(
            streamUrl = streamUrl,
            title = uri.getQueryParameter("title").orEmpty(),
            channelId = channelId,
            providerId = providerId,
            contentType = uri.getQueryParameter("contentType")?.takeIf { it.isNotBlank() } ?: "LIVE",
            epgChannelId = uri.getQueryParameter("epgChannelId"),
            categoryId = uri.getQueryParameter("categoryId")?.toLongOrNull(),
            isVirtual = uri.getBooleanQueryParameter("isVirtual", false),
            combinedProfileId = uri.getQueryParameter("combinedProfileId")?.toLongOrNull(),
            combinedSourceFilterProviderId = uri.getQueryParameter("combinedSourceFilterProviderId")?.toLongOrNull(),
            startTime = uri.getQueryParameter("startTime")?.toLongOrNull(),
            endTime = uri.getQueryParameter("endTime")?.toLongOrNull(),
            epgProgramTitle = uri.getQueryParameter("epgProgramTitle"),
            returnRoute = uri.getQueryParameter("returnRoute")?.let(AppRouteCodec::decode)
        )
    }

    private fun resolvedType(uri: Uri): String? =
        if (uri.scheme == CONTENT_SCHEME) runCatching { context.contentResolver.getType(uri) }.getOrNull() else null

    /**
     * A content uri's file name often lives only in its display name.
     */
    private fun displayName(uri: Uri): String? {
        if (uri.scheme != CONTENT_SCHEME) return null
        return runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()
    }

    companion object {
        const val APP_SCHEME = "bririro"
        const val PLAYER_HOST = "player"
        private const val GOOGLE_SEARCH_ACTION = "com.google.android.gms.actions.SEARCH_ACTION"
        private const val CONTENT_SCHEME = "content"
        private val FILE_SCHEMES = setOf(CONTENT_SCHEME, "file", "http", "https")
        private val M3U_MIME_TYPES = setOf(
            "audio/x-mpegurl",
            "audio/mpegurl",
            "application/x-mpegurl",
            "application/vnd.apple.mpegurl"
        )
        private val BACKUP_MIME_TYPES = setOf("application/json")
    }
}
