/*
 * Runs downloads in a foreground service, one at a time. onStartCommand turns each intent into a
 * Start or Resume request, counts it in pending and puts it on an unbounded channel. One coroutine
 * started in onCreate drains that channel, so downloads never overlap. Each download streams into
 * a part file beside the target and reports progress to the download manager and the notification.
 * It then renames the part file onto the target and marks the download completed. When pending
 * falls to zero, the service leaves the foreground and stops itself with the last start id.
 */
package com.bririro.app.service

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
import com.bririro.domain.model.DownloadStatus
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches downloads one after another while showing a foreground notification. A download that
 * already has bytes on disk continues from there with an HTTP Range request; a server that ignores
 * the range sends the whole file again. Stops itself when no download is left to fetch.
 */
class DownloadForegroundService : Service() {

    /**
     * The entry point gives onCreate the singleton download manager and HTTP client from the
     * application's component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface DownloadServiceEntryPoint {
        fun downloadManager(): DownloadManagerImpl
        fun okHttpClient(): OkHttpClient
    }

    /**
     * onDestroy cancels this scope. A running download then takes the CancellationException path
     * and is marked PAUSED.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The capacity is unlimited, so trySend in onStartCommand is never refused for a full buffer.
     */
    private val queue = Channel<QueuedDownload>(Channel.UNLIMITED)
    private lateinit var downloadManager: DownloadManagerImpl
    private lateinit var okHttpClient: OkHttpClient
    /**
     * Counts requests that were accepted and not yet finished. It rises in onStartCommand and
     * falls in run after each download.
     */
    private val pending = AtomicInteger()
    /**
     * stopSelf(startId) stops the service only when the id is the latest one. For example, after
     * starts 1 and 2, only stopSelf(2) ends the service.
     */
    private var lastStartId = 0

    /**
     * A queued start: either a new URL or an existing download by id.
     */
    private sealed interface QueuedDownload {
        data class Start(val title: String, val url: String, val thumbnailUrl: String?) : QueuedDownload
        data class Resume(val id: Long) : QueuedDownload
    }

    override fun onCreate() {
        super.onCreate()
        val entryPoint = EntryPointAccessors.fromApplication(applicationContext, DownloadServiceEntryPoint::class.java)
        downloadManager = entryPoint.downloadManager()
        okHttpClient = entryPoint.okHttpClient()
        createChannel()
        // The single consumer takes requests in arrival order. Its loop ends when onDestroy closes
        // the queue.
        scope.launch { for (request in queue) run(request) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastStartId = startId
        // Every start command enters the foreground with the generic in-progress text before its
        // intent is checked. The data sync type is passed only from Android Q.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification(getString(R.string.download_in_progress), null),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
        )
        val request = when (intent?.action) {
            ACTION_START -> intent.getStringExtra(EXTRA_URL)?.let { url ->
                QueuedDownload.Start(intent.getStringExtra(EXTRA_TITLE).orEmpty(), url, intent.getStringExtra(EXTRA_THUMBNAIL_URL))
            }
            // A missing id extra reads as the -1 default, and any id below 0 is dropped.
            ACTION_RESUME -> intent.getLongExtra(EXTRA_ID, -1L).takeIf { it >= 0 }?.let { QueuedDownload.Resume(it) }
            else -> null
        }
        if (request != null) {
            pending.incrementAndGet()
            queue.trySend(request)
        } else if (pending.get() == 0) {
            stopWhenIdle()
        }
        // The queue lives only in memory, and the system does not restart the service after
        // killing it.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        scope.cancel()
        queue.close()
        super.onDestroy()
    }

    private suspend fun run(request: QueuedDownload) {
        // A Start first creates the download record through enqueue to get its id. A Resume reuses
        // an existing id.
        val id = when (request) {
            is QueuedDownload.Start -> downloadManager.enqueue(request.title, request.url, request.thumbnailUrl)
            is QueuedDownload.Resume -> request.id
        }
        download(id)
        // Start commands arrive on the main thread, so checking there cannot miss one.
        pending.decrementAndGet()
        // For example, one download runs and pending is 1. A new start makes it 2, and finishing
        // the first makes it 1, so the service keeps running.
        withContext(Dispatchers.Main) { if (pending.get() == 0) stopWhenIdle() }
    }

    private fun stopWhenIdle() {
        // DETACH keeps the last notification, such as completed or failed, on screen after the
        // service leaves the foreground.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
        stopSelf(lastStartId)
    }

    private suspend fun download(id: Long) {
        // A missing record, a completed download or a record with no file path ends here quietly,
        // with nothing written.
        val item = downloadManager.getDownload(id) ?: return
        if (item.status == DownloadStatus.COMPLETED) return
        val target = File(item.filePath ?: return)
        // Bytes go to the part file, so the target file appears only once it is complete.
        val part = DownloadManagerImpl.partFileFor(target)
        try {
            target.parentFile?.mkdirs()
            // The size of a part file left by an earlier attempt. For example, 3145728 saved bytes
            // send "Range: bytes=3145728-".
            val offset = if (part.isFile) part.length() else 0L
            downloadManager.updateProgress(id, offset, item.totalBytes)
            val builder = Request.Builder().url(item.url)
            if (offset > 0) builder.header("Range", "bytes=$offset-")
            val call = okHttpClient.newCall(builder.build())
            // runInterruptible lets cancellation interrupt the blocking execute, and the reads
            // below, instead of waiting for them to finish.
            val response = runInterruptible { call.execute() }
            response.use {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                val body = it.body ?: throw IOException("Empty response")
                // 206 continues the saved bytes; any other success starts the file over.
                val start = if (it.code == 206) offset else 0L
                // On a 206 response the content length is only the remaining bytes, so the total
                // adds start. For example, offset 3000000 and length 7000000 give 10000000. An
                // unknown length (-1) gives 0.
                val total = body.contentLength().let { length -> if (length >= 0) start + length else 0L }
                var written = start
                var reported = -1
                // The stream appends only when a 206 continues saved bytes; otherwise the part
                // file is truncated.
                FileOutputStream(part, start > 0).use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (true) {
                            val read = runInterruptible { input.read(buffer) }
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            written += read
                            // The download was deleted while running: stop and drop its bytes.
                            if (downloadManager.getDownload(id) == null) {
                                part.delete()
                                notify(getString(R.string.download_cancelled), item.title)
                                return
                            }
                            // Progress goes to the manager and the notification only when the
                            // whole percentage changes, not for every 64 KiB chunk.
                            val percent = if (total > 0) (written * 100 / total).toInt() else -1
                            if (percent != reported) {
                                reported = percent
                                downloadManager.updateProgress(id, written, total)
                                notify(
                                    item.title,
                                    if (percent >= 0) getString(R.string.download_progress, percent) else null
                                )
                            }
                        }
                    }
                }
            }
            // The old target is removed first, since File.renameTo does not reliably replace an
            // existing file.
            if (target.exists()) target.delete()
            if (!part.renameTo(target)) throw IOException("Could not move ${part.name}")
            // The final size is read from disk and recorded as both written and total.
            downloadManager.updateProgress(id, target.length(), target.length())
            downloadManager.updateStatus(id, DownloadStatus.COMPLETED)
            notify(getString(R.string.download_completed), item.title)
        } catch (e: CancellationException) {
            // The coroutine is already cancelled, so the status update runs under NonCancellable.
            // Rethrowing keeps the cancellation going.
            withContext(NonCancellable) {
                downloadManager.updateStatus(id, DownloadStatus.PAUSED)
            }
            throw e
        } catch (e: IOException) {
            fail(id, item.title, e)
        } catch (e: IllegalArgumentException) {
            // OkHttp rejects a URL it cannot parse.
            fail(id, item.title, e)
        }
    }

    private suspend fun fail(id: Long, title: String, error: Exception) {
        // A failure that shows up once cancellation has begun throws here instead of being
        // recorded as FAILED.
        currentCoroutineContext().ensureActive()
        downloadManager.updateStatus(id, DownloadStatus.FAILED, error.message)
        notify(getString(R.string.download_failed, error.message.orEmpty()), title)
    }

    private fun createChannel() {
        // Notification channels exist only from Android O. Before that the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Low importance shows the notification without sound.
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.download_notification_channel),
            NotificationManager.IMPORTANCE_LOW
        ).apply { description = getString(R.string.download_notification_channel_description) }
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /**
     * setOnlyAlertOnce keeps the frequent progress updates to the same notification from alerting
     * again.
     */
    private fun notification(title: String, text: String?): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(text)
            .setOnlyAlertOnce(true)
            .build()

    private fun notify(title: String, text: String?) {
        // Every notification shares NOTIFICATION_ID, so each one replaces the last, the foreground
        // one included.
        getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification(title, text))
    }

    companion object {
        private const val CHANNEL_ID = "downloads"
        private const val NOTIFICATION_ID = 4101
        /**
         * Each chunk of this size also triggers a lookup of the download record, to catch a
         * download deleted while it runs.
         */
        private const val BUFFER_SIZE = 64 * 1024
        private const val ACTION_START = "com.bririro.app.action.DOWNLOAD_START"
        private const val ACTION_RESUME = "com.bririro.app.action.DOWNLOAD_RESUME"
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_THUMBNAIL_URL = "thumbnail_url"
        private const val EXTRA_ID = "id"

        /**
         * Downloads url into the chosen download folder under title.
         */
        fun startIntent(context: Context, title: String, url: String, thumbnailUrl: String? = null): Intent =
            Intent(context, DownloadForegroundService::class.java)
                .setAction(ACTION_START)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_THUMBNAIL_URL, thumbnailUrl)

        /**
         * Continues an existing download record by id, from whatever bytes its part file already
         * holds.
         */
        fun resumeIntent(context: Context, id: Long): Intent =
            Intent(context, DownloadForegroundService::class.java)
                .setAction(ACTION_RESUME)
                .putExtra(EXTRA_ID, id)
    }
}
