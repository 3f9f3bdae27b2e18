package com.bririro.data.repository

import android.net.Uri
import android.util.Log

import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.parser.XmltvLimitExceeded
import com.bririro.data.parser.XmltvLimitKind
import com.bririro.data.remote.http.HttpRequestProfile
import com.bririro.data.remote.http.openCancellableResponse
import com.bririro.data.remote.http.safeRequestIdentitySummary
import com.bririro.data.remote.http.withRequestProfile
import com.bririro.domain.model.Result

import java.io.FilterInputStream
import java.io.InputStream
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

import okhttp3.Request

// Body of EpgSourceRepositoryImpl.refreshSourceInternal: downloads or opens the XMLTV source,
// stream-parses it into a staging source and commits it, recording success or error on the source.
internal class EpgSourceRefreshBlock(
    protected val impl: EpgSourceRepositoryImpl,
    protected val sourceId: Long,
    protected val scope: CoroutineScope,
    protected val resolveAffectedProviders: Boolean
) {

    /**
     * Runs one refresh of the source end to end and reports the outcome as a Result. Parsed rows
     * go into a staging source first and replace the live rows only after the whole stream has
     * parsed. Any exception other than cancellation is recorded on the source record and returned
     * as an error Result instead of being thrown.
     */
    suspend fun run(): Result<Unit> {
        // A missing source returns an error without writing anything, because there is no record
        // to mark.
        val source: EpgSourceEntity = impl.epgSourceDao.getById(sourceId) ?: return Result.error("Source not found")

        // Rate limit: skip if refreshed within the last 5 minutes
        val now = System.currentTimeMillis()
        // A skipped refresh still returns success and leaves the stored timestamps, error state
        // and channel and programme rows untouched.
        if (shouldRateLimitEpgRefresh(source.lastRefreshAt, now, 300_000L)) {
            // The elapsed time is logged in whole seconds; for example, a refresh 125,400 ms ago
            // logs as 125s.
            Log.d("EpgSourceRepo", "Skipping refresh for source $sourceId: last refresh was ${(now - source.lastRefreshAt) / 1000}s ago")
            return Result.success(Unit)
        }

        return try {
            var newEtag: String? = null
            var newLastModified: String? = null
            val inputStream: InputStream = if (source.url.startsWith("content://")) {
                val uri = Uri.parse(source.url)
                impl.context.contentResolver.openInputStream(uri)
                    ?: run {
                        // The return exits run() itself from inside the inline block, so no
                        // staging source is prepared.
                        val errMsg = "Cannot open local file"
                        impl.epgSourceDao.updateRefreshError(sourceId, errMsg)
                        return Result.error(errMsg)
                    }
            } else {
                val requestProfile = HttpRequestProfile(label = "epg-source:$sourceId")
                val requestBuilder = Request.Builder()
                    .url(source.url)
                    .header("Accept-Encoding", "identity")
                // The stored validators make the request conditional, so an unchanged feed can
                // answer 304 with no body.
                source.etag?.let { requestBuilder.header("If-None-Match", it) }
                source.lastModifiedHeader?.let { requestBuilder.header("If-Modified-Since", it) }
                val cancellableResponse = impl.epgHttpClient.newCall(
                    requestBuilder
                        .build()
                        .withRequestProfile(requestProfile)
                )
                    .openCancellableResponse()
                val response = cancellableResponse.response
                // On 304, the existing rows and stored validators are kept. Only the success
                // timestamp moves forward, and providers are re-resolved as on a full refresh.
                if (response.code == 304) {
                    // 304 Not Modified
                    cancellableResponse.close()
                    impl.epgSourceDao.updateRefreshSuccess(sourceId, System.currentTimeMillis())
                    if (resolveAffectedProviders) {
                        val affectedProviders = impl.providerEpgSourceDao.getProviderIdsForSourceSync(sourceId)
                        impl.resolveAffectedProviders(affectedProviders)
                    }
                    return Result.success(Unit)
                }
                // Each early exit closes the response before recording the error, because no
                // stream is returned to close it later.
                if (!response.isSuccessful) {
                    Log.w(
                        "EpgSourceRepo",
                        "EPG request failed for source $sourceId (${response.request.safeRequestIdentitySummary(requestProfile)}): HTTP ${response.code}"
                    )
                    val errMsg = "HTTP ${response.code}"
                    cancellableResponse.close()
                    impl.epgSourceDao.updateRefreshError(sourceId, errMsg)
                    return Result.error("Failed to download EPG: $errMsg")
                }
                // A missing or unparseable Content-Length becomes -1 and passes the check below.
                // That means only a declared size is screened here.
                val declaredLength = response.header("Content-Length")?.toLongOrNull() ?: -1L
                // 1_073_741_824 bytes is 1 GiB. A response that declares 1_073_741_825 bytes is
                // rejected before any byte is read.
                if (declaredLength > 1_073_741_824L) {
                    cancellableResponse.close()
                    val limitError = XmltvLimitExceeded(
                        XmltvLimitKind.RAW_BYTES,
                        1_073_741_824L
                    )
                    val errMsg = impl.xmltvLimitMessage(limitError)
                    impl.epgSourceDao.updateRefreshError(sourceId, errMsg)
                    return Result.error(errMsg, limitError)
                }
                val responseBody = response.body
                    ?: run {
                        cancellableResponse.close()
                        impl.epgSourceDao.updateRefreshError(sourceId, "Empty response")
                        return Result.error("Empty EPG response")
                    }
                val byteStream = responseBody.byteStream()
                // The validators are only held in locals here and are persisted after the commit.
                // If they were saved before a failed parse, the next request could get a 304 and
                // never reload the data.
                newEtag = response.header("ETag")
                newLastModified = response.header("Last-Modified")
                // Store them along with success timestamp after successful parse
                // Closing the body stream also releases the HTTP response
                object : FilterInputStream(byteStream) {
                    // The finally block releases the response even if closing the body stream
                    // throws.
                    override fun close() {
                        try {
                            super.close()
                        } finally {
                            cancellableResponse.close()
                        }
                    }
                }
            }

            // Staging rows use the negated id, so source 7 stages under -7. This keeps them apart
            // from the live rows until the commit, and the catch block discards the same
            // -sourceId.
            val stagingSourceId = -sourceId
            // If resolving the timezone or preparing staging throws, the stream is closed here.
            // The use block below has not yet taken ownership of it, so it would otherwise stay
            // open.
            val sourceTimezoneId = try {
                impl.parserTimezoneId(source).also {
                    impl.prepareStagingSource(source, stagingSourceId)
                }
            } catch (e: Throwable) {
                runCatching { inputStream.close() }
                throw e
            }
            // Use streaming parser: channels and programmes are parsed in a single pass
            // via parseStreamingWithChannels().
            val channelBatch = ArrayList<com.bririro.data.local.entity.EpgChannelEntity>(500)
            val programmeBatch = ArrayList<com.bririro.data.local.entity.EpgProgrammeEntity>(500)
            var programmeCount = 0
            var channelCount = 0

            // Closing the nested streams also closes the HTTP response through the wrapper above,
            // whether parsing succeeds or throws.
            inputStream.use { rawXmlStream ->
                openLimitedXmltvInput(rawXmlStream, source.url, impl.xmltvParser).use { xmlStream ->
                    impl.xmltvParser.parseStreamingWithChannels(
                        inputStream = xmlStream,
                        sourceTimezoneId = sourceTimezoneId,
                        onChannel = { channel ->
                            channelBatch.add(
                                com.bririro.data.local.entity.EpgChannelEntity(
                                    epgSourceId = stagingSourceId,
                                    channelId = channel.id,
                                    displayName = channel.displayName,
                                    iconUrl = channel.icon
                                )
                            )
                            channelCount++
                            if (channelBatch.size >= 500) {
                                // Batches are inserted while parsing continues, so memory holds at
                                // most 500 pending channels and 500 pending programmes at a time.
                                impl.epgChannelDao.insertAll(channelBatch.toList())
                                channelBatch.clear()
                            }
                        },
                        onProgramme = { program ->
                            programmeBatch.add(
                                com.bririro.data.local.entity.EpgProgrammeEntity(
                                    epgSourceId = stagingSourceId,
                                    xmltvChannelId = program.channelId,
                                    title = program.title.take(500),
                                    description = program.description.take(2000),
                                    startTime = program.startTime,
                                    endTime = program.endTime,
                                    categories = program.category,
                                    rating = program.rating,
                                    iconUrl = program.icon
                                )
                            )
                            programmeCount++
                            if (programmeBatch.size >= 500) {
                                impl.epgProgrammeDao.insertAll(programmeBatch.toList())
                                programmeBatch.clear()
                            }
                        }
                    )
                }
            }

            // This writes the remainder; 1,234 programmes, for example, flush as 500 and 500
            // during parsing and then 234 here.
            if (channelBatch.isNotEmpty()) {
                impl.epgChannelDao.insertAll(channelBatch.toList())
            }
            if (programmeBatch.isNotEmpty()) {
                impl.epgProgrammeDao.insertAll(programmeBatch.toList())
            }

            // Deleting the live rows and committing staging happen in one transaction. A failure
            // inside it leaves the previous data for sourceId in place.
            impl.transactionRunner.inTransaction {
                impl.epgChannelDao.deleteBySourceId(sourceId)
                impl.epgProgrammeDao.deleteBySourceId(sourceId)
                impl.epgSourceDao.commitStagingSource(sourceId, stagingSourceId)
            }

            // The success timestamp is written only after the commit has completed.
            impl.epgSourceDao.updateRefreshSuccess(sourceId, System.currentTimeMillis())
            impl.epgSourceDao.updateConditionalHeaders(
                sourceId,
                newEtag,
                newLastModified
            )

            // This step only runs when the caller asked for affected providers to be re-resolved,
            // matching the 304 branch.
            if (resolveAffectedProviders) {
                val affectedProviders = impl.providerEpgSourceDao.getProviderIdsForSourceSync(sourceId)
                impl.resolveAffectedProviders(affectedProviders)
            }

            Log.d("EpgSourceRepo", "Refreshed source $sourceId: ${channelCount} channels, ${programmeCount} programmes")
            Result.success(Unit)
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops, rather than being recorded as a
            // refresh error.
            if (e is CancellationException) throw e
            Log.e("EpgSourceRepo", "Failed to refresh source $sourceId", e)
            try {
                // Partial staging rows under -sourceId are removed, so a failed refresh does not
                // leave orphaned data behind.
                impl.transactionRunner.inTransaction { impl.discardStagingSource(-sourceId) }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (ignored: Throwable) {
                // Staging cleanup is best-effort; the original error is reported below
            }
            // The limit type is checked first so the limit-specific message and exception are
            // reported instead of a generic one.
            val xmltvLimitError = e as? XmltvLimitExceeded
            // The message is chosen in this order: the formatted limit message, then the
            // exception's own message, then "Unknown error". That message is what gets stored on
            // the source.
            val message = xmltvLimitError?.let(impl::xmltvLimitMessage) ?: e.message ?: "Unknown error"
            impl.epgSourceDao.updateRefreshError(sourceId, message)
            if (xmltvLimitError != null) {
                Result.error(message, xmltvLimitError)
            } else {
                // Non-limit failures return a prefixed message with the original exception
                // attached, while the source record keeps the unprefixed one.
                Result.error("Failed to refresh EPG source: ${e.message}", e)
            }
        }
    }
}
