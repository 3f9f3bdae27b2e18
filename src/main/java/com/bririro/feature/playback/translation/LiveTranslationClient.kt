/*
 * Posts a chunk of raw PCM audio to the translation endpoint and turns the JSON reply into a
 * Translation. The call blocks the calling thread until the reply arrives; LiveTranslationSession
 * runs it on Dispatchers.IO.
 */
package com.bririro.feature.playback.translation

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sends a chunk of live PCM audio to the translation endpoint and reads back
 * {"text": …, "sourceLanguage": …}.
 */
class LiveTranslationClient(
    private val okHttpClient: OkHttpClient,
    private val endpoint: String
) {
    /**
     * sourceLanguage is null when the reply has no sourceLanguage key or gives a blank value.
     */
    data class Translation(val text: String, val sourceLanguage: String?)

    fun translate(pcm: ByteArray, sampleRate: Int, channelCount: Int): Translation {
        /**
         * The audio format travels as query parameters, because the body holds only the raw PCM
         * bytes.
         */
        val url = "$endpoint?sampleRate=$sampleRate&channels=$channelCount"
        val request = Request.Builder()
            .url(url)
            .post(pcm.toRequestBody("application/octet-stream".toMediaType()))
            .build()
        /**
         * use closes the response on every path, including the throw for a status outside 2xx.
         */
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("Translation endpoint answered ${response.code}")
            // A missing body becomes an empty string, which JSONObject rejects with a
            // JSONException rather than yielding an empty result.
            val json = JSONObject(response.body?.string().orEmpty())
            // optString returns an empty string for a missing text key, so the caller gets blank
            // text instead of an exception.
            return Translation(json.optString("text"), json.optString("sourceLanguage").takeIf { it.isNotBlank() })
        }
    }
}
