/*
 * Calls LiveTranslationClient over real HTTP against the shared local IPTV test server, checking
 * both a text reply and a 404 turned into an exception.
 */
package com.bririro.feature.playback.translation

import com.bririro.stubs.StandInIptvServer
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class LiveTranslationClientTest {
    /**
     * 192,000 zero bytes is one second of silence at 48,000 Hz with two channels of two-byte
     * samples, which matches the 1.0 s in the expected text.
     */
    private val pcm = ByteArray(48_000 * 2 * 2)

    @Test
    fun aChunkOfLiveAudioComesBackAsTextAndARefusalIsAnError() {
        val client = LiveTranslationClient(OkHttpClient(), "${StandInIptvServer.base}/translate")
        assertEquals(LiveTranslationClient.Translation("[1.0 s of silence]", null), client.translate(pcm, 48_000, 2))
        val refused = LiveTranslationClient(OkHttpClient(), "${StandInIptvServer.base}/nowhere")
        assertEquals("Translation endpoint answered 404", assertThrows(IllegalStateException::class.java) { refused.translate(pcm, 48_000, 2) }.message)
    }
}
