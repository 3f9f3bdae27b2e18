package com.bririro.app.update

import com.bririro.app.BuildConfig
import com.bririro.feature.settings.api.SettingsAppRelease
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Reads the app's release feed (a GitHub "latest release" document) for a newer version.
 * The system property bririro.updates names the feed's address for a run; the build names none.
 */
@Singleton
class GitHubReleaseChecker @Inject constructor(
    private val httpClient: OkHttpClient
) {
    suspend fun fetchLatestRelease(): SettingsAppRelease = withContext(Dispatchers.IO) {
        val feedUrl = System.getProperty(FEED_PROPERTY)?.takeIf { it.isNotBlank() }
            ?: throw IOException("No release feed is configured")
        val request = Request.Builder().url(feedUrl).header("Accept", "application/vnd.github+json").build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Release feed answered HTTP ${response.code}")
            parseRelease(JSONObject(response.body?.string().orEmpty()))
        }
    }

    fun isNewerThanCurrent(versionName: String): Boolean = compareVersions(versionName, BuildConfig.VERSION_NAME) > 0

    companion object {
        const val FEED_PROPERTY = "bririro.updates"

        /** The release's APK asset is its package; its digest ("sha256:…") checks the download. */
        internal fun parseRelease(json: JSONObject): SettingsAppRelease {
            val assets = json.optJSONArray("assets")
            val apk = (0 until (assets?.length() ?: 0)).map { assets!!.getJSONObject(it) }
                .firstOrNull { it.optString("name").endsWith(".apk", ignoreCase = true) }
            return SettingsAppRelease(
                versionName = json.getString("tag_name").removePrefix("v"),
                releaseUrl = json.optString("html_url").ifBlank { null },
                notes = json.optString("body").ifBlank { null },
                downloadUrl = apk?.optString("browser_download_url")?.ifBlank { null },
                downloadSha256 = apk?.optString("digest")?.removePrefix("sha256:")?.ifBlank { null }
            )
        }

        /**
         * Compares dotted version names part by part as numbers ("1.10" is later than "1.9"); a
         * missing part counts as 0 and a suffix after '-' is ignored.
         */
        fun compareVersions(left: String, right: String): Int {
            fun parts(version: String) = version.trim().removePrefix("v").substringBefore('-')
                .split('.').map { it.toIntOrNull() ?: 0 }
            val a = parts(left)
            val b = parts(right)
            for (index in 0 until maxOf(a.size, b.size)) {
                val difference = a.getOrElse(index) { 0 }.compareTo(b.getOrElse(index) { 0 })
                if (difference != 0) return difference
            }
            return 0
        }
    }
}
