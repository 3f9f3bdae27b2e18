/*
 * An intent carrying a recording id starts or cancels a capture coroutine, tracked by id in the
 * companion's captures map. Each capture checks free space and quota, writes to recordings/<id>.ts
 * through captureWithRetries, and reports the result to RecordingManagerImpl. Whenever a job ends,
 * its id leaves the map, and the service stops once the map is empty. onTimeout sets timedOut
 * before cancelling, so the cancelled captures record the timeout reason. Byte counts travel in a
 * CaptureProgress value passed in and returned, while hlsSequences keeps the HLS position across
 * retries, keyed by the output stream.
 */
package com.bririro.data.manager.recording

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.bririro.app.R
import com.bririro.data.manager.RecordingManagerImpl
import com.bririro.data.platform.DataSyncQuotaOwner
import com.bririro.data.platform.DataSyncServiceOwner
import com.bririro.domain.model.RecordingItem
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Captures recordings into files while showing a foreground notification: a TS stream is copied
 * as it arrives, an HLS stream segment by segment (AES-128 segments decrypted), its media playlist
 * reloaded until it ends. A capture runs until its window closes, the stream ends or it is
 * stopped, and only while DataSyncQuotaOwner grants the day's dataSync time. Stops itself when no
 * capture is left.
 */
class RecordingForegroundService : Service() {

    /**
     * The service is not injected; onCreate reads these singletons through this entry point.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface RecordingServiceEntryPoint {
        fun recordingManager(): RecordingManagerImpl
        fun okHttpClient(): OkHttpClient
        fun dataSyncQuotaOwner(): DataSyncQuotaOwner
    }

    /**
     * SupervisorJob keeps one failing capture from cancelling the others; onDestroy cancels them
     * all at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var recordingManager: RecordingManagerImpl
    private lateinit var okHttpClient: OkHttpClient
    private lateinit var quotaOwner: DataSyncQuotaOwner
    /**
     * Newest start id, so stopSelf stops the service only if no later start has arrived.
     */
    private var lastStartId = 0

    override fun onCreate() {
        super.onCreate()
        val entryPoint = EntryPointAccessors.fromApplication(applicationContext, RecordingServiceEntryPoint::class.java)
        recordingManager = entryPoint.recordingManager()
        okHttpClient = entryPoint.okHttpClient()
        quotaOwner = entryPoint.dataSyncQuotaOwner()
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.player_recording_started), NotificationManager.IMPORTANCE_LOW)
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastStartId = startId
        // Every command enters the foreground first, stop requests included, since the service may
        // have been started with startForegroundService; from Android Q on it declares the
        // dataSync type.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification(getString(R.string.player_recording_started)),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
        )
        val id = intent?.getStringExtra(EXTRA_ID)
        // No id: stop if idle. Stop: cancel that capture, or stop the service if nothing runs.
        // Capture: launch only when the id has no job yet, so a repeated capture intent is
        // ignored; the completion handler removes the id however the job ends.
        when {
            id == null -> stopWhenIdle()
            intent?.action == ACTION_STOP -> if (captures[id] != null) captures[id]?.cancel() else if (captures.isEmpty()) stopWhenIdle()
            intent?.action == ACTION_CAPTURE && captures[id] == null ->
                captures[id] = scope.launch { capture(id) }.also { job -> job.invokeOnCompletion { onCaptureEnded(id) } }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** Android ends the dataSync time allowance: every capture stops and fails with its reason. */
    override fun onTimeout(startId: Int, fgsType: Int) {
        // Set before cancelling, so each capture's catch reports the timeout rather than treating
        // it as a user stop.
        timedOut = true
        captures.values.forEach { it.cancel() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    @Volatile
    private var timedOut = false

    private suspend fun capture(id: String) {
        // An id with no stored recording ends without any finish call.
        val item = recordingManager.getRecording(id) ?: return
        // The ongoing notification names what is being recorded.
        getSystemService(NotificationManager::class.java)?.notify(
            NOTIFICATION_ID, notification(getString(R.string.player_recording_started), item.programTitle ?: item.channelName)
        )
        val directory = File(filesDir, RECORDINGS_DIRECTORY).apply { mkdirs() }
        // Checked before quota is taken, so a full disk fails without spending dataSync time.
        if (!recordingManager.hasFreeSpace(directory)) {
            recordingManager.finishRecording(id, completed = false, reason = "Not enough free space for the recording")
            return
        }
        // A null session means no dataSync time is granted, and the recording fails with the same
        // reason as a system timeout.
        val quotaSession = quotaOwner.acquire(DataSyncServiceOwner.RECORDING, id)
        if (quotaSession == null) {
            recordingManager.finishRecording(id, completed = false, reason = recordingManager.foregroundServiceTimeoutReason)
            return
        }
        val file = File(directory, "$id.ts")
        recordingManager.markRecording(id, file.path)
        var progress = CaptureProgress(bytesWritten = 0L, averageThroughputBytesPerSecond = 0L, lastProgressAtMs = System.currentTimeMillis())
        var failure: String? = null
        try {
            file.outputStream().use { out ->
                try {
                    // The limit is the time left in the scheduled window: an end 10 minutes away
                    // gives 600000 ms, and an end already passed gives 0. Reaching it returns null
                    // without an exception, so the capture finishes normally.
                    withTimeoutOrNull((item.scheduledEndMs - System.currentTimeMillis()).coerceAtLeast(0L)) {
                        progress = captureWithRetries(item, out, progress)
                    }
                } finally {
                    // Runs before the stream closes, however the capture ends, so the map holds no
                    // closed streams.
                    hlsSequences.remove(out)
                }
            }
        } catch (error: CancellationException) {
            if (timedOut) failure = recordingManager.foregroundServiceTimeoutReason
        } catch (error: Exception) {
            // Any other error, including an IOException after the retries run out, fails with its
            // message.
            failure = error.message ?: "The stream could not be read"
        } finally {
            // NonCancellable lets the quota release and the database update run in a cancelled
            // coroutine.
            withContext(NonCancellable) {
                quotaOwner.release(quotaSession)
                // Completion needs no failure and at least one byte; an empty file with no failure
                // is reported as "The stream sent nothing".
                val completed = failure == null && file.length() > 0L
                recordingManager.finishRecording(id, completed, failure ?: "The stream sent nothing".takeIf { !completed })
            }
        }
    }

    /** A failed read is retried from where the stream is now, up to MAX_RETRIES times. */
    private suspend fun captureWithRetries(item: RecordingItem, out: OutputStream, start: CaptureProgress): CaptureProgress {
        // retryCount rides in progress, so it counts over the whole capture. With MAX_RETRIES 3, a
        // stream is tried at most four times, 2 s apart; only IOException is retried, and bytes
        // already written stay in the file while the next attempt appends.
        var progress = start
        while (true) {
            try {
                return if (isHls(item.streamUrl)) captureHls(item.streamUrl, out, progress) else captureStream(item.streamUrl, out, progress)
            } catch (error: IOException) {
                if (progress.retryCount >= MAX_RETRIES) throw error
                progress = progress.copy(retryCount = progress.retryCount + 1)
                delay(RETRY_DELAY_MS)
            }
        }
    }

    private suspend fun captureStream(url: String, out: OutputStream, start: CaptureProgress): CaptureProgress {
        var progress = start
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val input = (response.body ?: throw IOException("Empty response")).byteStream()
            val buffer = ByteArray(BUFFER_SIZE)
            while (true) {
                // Cancellation is checked between reads, because a blocking read does not react to
                // it.
                kotlinx.coroutines.currentCoroutineContext().ensureActive()
                val read = input.read(buffer)
                // The server closing the stream ends the broadcast, and so the recording.
                if (read < 0) return progress
                out.write(buffer, 0, read)
                progress = progress.advancedBy(read.toLong())
            }
        }
        @Suppress("UNREACHABLE_CODE")
        return progress
    }

    private suspend fun captureHls(url: String, out: OutputStream, start: CaptureProgress): CaptureProgress {
        var progress = start
        var playlistUrl = url
        // Resumes after the last segment this file received on an earlier attempt; -1 takes every
        // segment of the first playlist.
        var nextSequence = hlsSequences[out] ?: -1L
        while (true) {
            // A master playlist only redirects: the next pass fetches its best variant at once,
            // without a delay.
            when (val playlist = parseHlsPlaylist(fetchText(playlistUrl), playlistUrl)) {
                is ParsedHlsPlaylist.Master -> playlistUrl = playlist.bestVariantUrl
                is ParsedHlsPlaylist.Media -> {
                    // Only segments newer than the last one written are fetched, so a reloaded
                    // live playlist adds nothing twice. For example, with 41 written and 40 to 45
                    // listed, 42 to 45 are appended.
                    playlist.segments.filter { it.mediaSequenceNumber > nextSequence }.forEach { segment ->
                        val bytes = decrypt(fetchBytes(segment.uri), segment)
                        out.write(bytes)
                        progress = progress.advancedBy(bytes.size.toLong())
                        nextSequence = segment.mediaSequenceNumber
                        // Stored after each segment, so a retry after a failure partway through a
                        // playlist skips what was written.
                        hlsSequences[out] = nextSequence
                    }
                    // An ENDLIST playlist ends the capture; a live one is reloaded after its
                    // target duration, at least one second.
                    if (playlist.endList) return progress
                    delay(playlist.targetDurationSeconds.coerceAtLeast(1) * 1000L)
                }
            }
        }
    }

    private fun decrypt(bytes: ByteArray, segment: HlsSegment): ByteArray {
        // Only AES-128 segments are decrypted; a segment with no key, or with another method,
        // passes through unchanged.
        val key = segment.key?.takeIf { it.method == "AES-128" } ?: return bytes
        // A given IV is read as hex and left-padded with zeros to 16 bytes. Without one, the IV is
        // the media sequence number as a big-endian 16-byte value: sequence 5 gives fifteen zero
        // bytes, then 5.
        val iv = key.iv?.removePrefix("0x")?.removePrefix("0X")?.padStart(32, '0')?.chunked(2)?.map { it.toInt(16).toByte() }?.toByteArray()
            ?: ByteArray(16).also { buffer ->
                for (i in 0 until 8) buffer[15 - i] = (segment.mediaSequenceNumber shr (8 * i)).toByte()
            }
        // doFinal strips the PKCS5 padding from the decrypted segment.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(fetchKey(key.uri), "AES"), IvParameterSpec(iv))
        return cipher.doFinal(bytes)
    }

    /**
     * Keys are cached by URI for the life of the service, so each key is fetched once, not for
     * every segment.
     */
    private val keys = ConcurrentHashMap<String, ByteArray>()

    /** The last HLS segment appended to each recording file, kept across retries. */
    private val hlsSequences = ConcurrentHashMap<OutputStream, Long>()

    private fun fetchKey(uri: String): ByteArray = keys.getOrPut(uri) { fetchBytes(uri) }

    private fun fetchText(url: String): String = String(fetchBytes(url))

    private fun fetchBytes(url: String): ByteArray =
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            (response.body ?: throw IOException("Empty response")).bytes()
        }

    private fun CaptureProgress.advancedBy(bytes: Long): CaptureProgress {
        val now = System.currentTimeMillis()
        val total = bytesWritten + bytes
        // Throughput is total bytes times 1000 over the milliseconds since startedAtMs, at least
        // 1: 2,000,000 bytes after 4,000 ms gives 500,000 bytes per second.
        return copy(bytesWritten = total, averageThroughputBytesPerSecond = total * 1000 / (now - startedAtMs).coerceAtLeast(1L), lastProgressAtMs = now)
    }

    /**
     * Set when the service instance is created, and shared by every capture.
     */
    private val startedAtMs = System.currentTimeMillis()

    private fun onCaptureEnded(id: String) {
        captures.remove(id)
        // The empty check and the stop run on the main thread, where onStartCommand adds captures,
        // so a capture launched in between is seen.
        scope.launch(Dispatchers.Main) { if (captures.isEmpty()) stopWhenIdle() }
    }

    private fun stopWhenIdle() {
        // Removes the notification; the service stops only if lastStartId is still the newest
        // start.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        stopSelf(lastStartId)
    }

    private fun notification(title: String, text: String? = null): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .build()

    companion object {
        private const val ACTION_CAPTURE = "com.bririro.action.CAPTURE_RECORDING"
        private const val ACTION_STOP = "com.bririro.action.STOP_RECORDING"
        private const val EXTRA_ID = "recording_id"
        private const val CHANNEL_ID = "bririro_recording"
        private const val NOTIFICATION_ID = 4100
        private const val RECORDINGS_DIRECTORY = "recordings"
        private const val BUFFER_SIZE = 64 * 1024
        private const val MAX_RETRIES = 3
        private const val RETRY_DELAY_MS = 2_000L

        /** The captures running in this process, by recording id. */
        private val captures = ConcurrentHashMap<String, Job>()

        // Lives in the companion so that the reconcile worker can ask without a service instance;
        // the answer covers this process only.
        fun isCapturing(recordingId: String): Boolean = captures.containsKey(recordingId)

        fun captureIntent(context: Context, recordingId: String): Intent =
            Intent(context, RecordingForegroundService::class.java).setAction(ACTION_CAPTURE).putExtra(EXTRA_ID, recordingId)

        fun stopIntent(context: Context, recordingId: String): Intent =
            Intent(context, RecordingForegroundService::class.java).setAction(ACTION_STOP).putExtra(EXTRA_ID, recordingId)

        // The query is ignored, so ".../index.m3u8?token=x" counts as HLS; any other URL is read
        // as a raw stream.
        private fun isHls(url: String): Boolean = url.substringBefore('?').endsWith(".m3u8", ignoreCase = true)
    }
}

/**
 * Parses an HLS playlist: a master playlist gives its highest-bandwidth variant, a media playlist
 * its segments with their keys and sequence numbers. Relative URIs resolve against baseUrl.
 */
internal fun parseHlsPlaylist(text: String, baseUrl: String): ParsedHlsPlaylist {
    // Blank lines are dropped, so the URI of a variant or segment is the first line after its tag.
    val lines = text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
    fun resolve(uri: String) = java.net.URI(baseUrl).resolve(uri).toString()
    // A quoted value may hold commas, while an unquoted one ends at the next comma. For example,
    // BANDWIDTH=800000,CODECS="a,b" gives 800000 and a,b.
    fun attributes(line: String) = Regex("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)").findAll(line.substringAfter(':'))
        .associate { it.groupValues[1] to it.groupValues[2].trim('"') }
    if (lines.any { it.startsWith("#EXT-X-STREAM-INF") }) {
        // A variant without a readable BANDWIDTH ranks as 0; the !! holds because at least one
        // STREAM-INF line exists.
        val best = lines.withIndex().filter { it.value.startsWith("#EXT-X-STREAM-INF") }
            .maxByOrNull { attributes(it.value)["BANDWIDTH"]?.toLongOrNull() ?: 0L }!!
        return ParsedHlsPlaylist.Master(resolve(lines[best.index + 1]))
    }
    var sequence = 0L
    var targetDuration = 0
    var key: HlsKey? = null
    val segments = mutableListOf<HlsSegment>()
    lines.forEach { line ->
        when {
            line.startsWith("#EXT-X-MEDIA-SEQUENCE:") -> sequence = line.substringAfter(':').toLongOrNull() ?: 0L
            line.startsWith("#EXT-X-TARGETDURATION:") -> targetDuration = line.substringAfter(':').toIntOrNull() ?: 0
            // A key applies to every following segment until the next KEY tag; METHOD=NONE, or no
            // METHOD, clears it.
            line.startsWith("#EXT-X-KEY:") -> key = attributes(line).let { attrs ->
                attrs["METHOD"]?.takeIf { it != "NONE" }?.let { HlsKey(it, resolve(attrs["URI"].orEmpty()), attrs["IV"]) }
            }
            // Each line that is not a tag is a segment and takes the next number:
            // MEDIA-SEQUENCE:100 followed by three segments gives 100, 101 and 102.
            !line.startsWith("#") -> segments += HlsSegment(resolve(line), key, sequence++)
        }
    }
    // A missing target duration stays 0, which captureHls raises to a one-second reload.
    return ParsedHlsPlaylist.Media(targetDuration, lines.any { it == "#EXT-X-ENDLIST" }, segments)
}
