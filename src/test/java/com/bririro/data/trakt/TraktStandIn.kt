package com.bririro.data.trakt

import android.content.Context
import com.bririro.app.di.TraktModule
import com.bririro.data.security.CredentialCrypto
import com.bririro.domain.trakt.TraktAccount
import java.io.Closeable
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The Trakt stand-in (stubs/trakt-server) on a free loopback port, with the app's setting pointed
 * at it while it runs.
 */
class TraktStandIn(tokenLifetime: Int = 86_400) : Closeable {
    private val log = File.createTempFile("trakt-standin", ".log")
    private val process = ProcessBuilder(
        "python3", "stubs/trakt-server/trakt_server.py", "0", "--token-lifetime", "$tokenLifetime"
    ).redirectErrorStream(true).redirectOutput(log).start()
    val url: String = run {
        val listening = Regex("listening on (http://127.0.0.1:\\d+/)")
        repeat(100) {
            listening.find(log.readText())?.let { return@run it.groupValues[1] }
            Thread.sleep(50)
        }
        error("The Trakt stand-in did not start: ${log.readText()}")
    }

    init {
        System.setProperty(
            "bririro.trakt",
            "$url?client_id=bririro-standin-client&redirect_uri=https%3A%2F%2Fbririro.test%2Ftrakt%2Fcallback"
        )
    }

    /** An account built the way the app's module builds it. */
    fun account(context: Context): TraktAccount = TraktModule.account(context, CredentialCrypto(context))

    /** Plays the browser: opens the authorize address and returns where the stand-in redirects. */
    fun approve(authorizeUrl: String): String =
        OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(authorizeUrl).build()).execute()
            .use { requireNotNull(it.header("Location")) }

    /** The HTTP status of the stand-in's user settings for an access token. */
    fun settingsStatus(accessToken: String): Int =
        OkHttpClient().newCall(
            Request.Builder().url("${url}users/settings")
                .header("trakt-api-key", "bririro-standin-client")
                .header("Authorization", "Bearer $accessToken").build()
        ).execute().use { it.code }

    override fun close() {
        process.destroy()
        System.clearProperty("bririro.trakt")
        log.delete()
    }
}
