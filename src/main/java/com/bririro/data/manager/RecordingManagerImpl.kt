/*
 * Keeps the recording schedule in an in-memory map that mirrors a database table, guarded by one
 * mutex, and publishes a fresh list snapshot through a state flow after every change. Scheduling
 * widens the request by its padding and refuses windows that have passed or that overlap. It then
 * stores the item and either starts the capture service at once or enqueues the reconcile worker
 * for the window's start. The capture side reports back through markRecording, finishRecording and
 * reconcile, which change status under the same lock. Each method that touches the schedule first
 * loads the stored rows once, under the mutex.
 */
package com.bririro.data.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.bririro.data.local.dao.RecordingScheduleDao
import com.bririro.data.local.entity.RecordingScheduleEntity
import com.bririro.data.manager.recording.RecordingForegroundService
import com.bririro.data.manager.recording.RecordingReconcileWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.model.RecordingRequest
import com.bririro.domain.model.RecordingStatus
import com.bririro.domain.model.Result
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val TAG = "RecordingManager"

private const val FAILURE_NOTIFICATION_CHANNEL_ID = "bririro_recording_failure"
/**
 * Failure notification ids fall between 5000 and 9095, because the hash added to this base is
 * masked to its low 12 bits (at most 4095).
 */
private const val FAILURE_NOTIFICATION_ID_BASE = 5000

/**
 * Exposed through foregroundServiceTimeoutReason.
 */
private const val FOREGROUND_SERVICE_TIMEOUT_REASON =
    "Recording stopped because Android exhausted the foreground-service time allowance."

/**
 * 512 × 1024 × 1024 = 536,870,912 bytes.
 */
private const val MIN_FREE_SPACE_BYTES = 512L * 1024 * 1024

/**
 * 86,400,000 ms.
 */
private const val DAY_MS = 24L * 60 * 60 * 1000

/**
 * Counts any IOException as transient. A SQLiteException counts only when its message mentions
 * "locked" or "busy" in any case. A null message becomes empty and so counts as not transient, as
 * does every other error type.
 */
fun isTransientRecordingReconciliationFailure(error: Throwable): Boolean {
    return when (error) {
        is SQLiteException -> {
            val message = error.message.orEmpty()
            message.contains("locked", ignoreCase = true) ||
                message.contains("busy", ignoreCase = true)
        }
        is IOException -> true
        else -> false
    }
}

/**
 * The recording schedule. A request is stored with its padding applied; a window that overlaps a
 * scheduled or running recording of the same provider is refused. The schedule is kept in the
 * database, so recordings outlive a restart; it is read once, on first use.
 */
@Singleton
class RecordingManagerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val recordingScheduleDao: RecordingScheduleDao
) : RecordingManager {
    /**
     * Guards recordings, items and loaded. Kotlin's Mutex is not reentrant, so code holding it
     * must never call a method that takes it again; setScheduleEnabled therefore calls
     * getRecording and reschedule one after the other, not nested.
     */
    private val mutex = Mutex()
    /**
     * Insertion-ordered, so the published list keeps load and scheduling order, and replacing an
     * existing key keeps its position.
     */
    private val recordings = linkedMapOf<String, RecordingItem>()
    /**
     * Always given a new list copy, so collectors see each change as a distinct value.
     */
    private val items = MutableStateFlow<List<RecordingItem>>(emptyList())
    private var loaded = false

    /**
     * Each collector triggers the one-time load before it mirrors the state flow; since a
     * StateFlow never completes, this flow does not complete either.
     */
    override fun observeRecordingItems(): Flow<List<RecordingItem>> = flow {
        mutex.withLock { loadSchedule() }
        emitAll(items.asStateFlow())
    }

    /** Reads the stored schedule into memory the first time; the caller holds the mutex. */
    private suspend fun loadSchedule() {
        if (loaded) return
        recordingScheduleDao.getAll().forEach { recordings[it.recordingId] = it.toRecordingItem() }
        items.value = recordings.values.toList()
        loaded = true
    }

    /** Stores item with the window its request asked for (kept from the stored row when there is one). */
    private suspend fun store(item: RecordingItem, requestedStartMs: Long? = null, requestedEndMs: Long? = null) {
        // Looks up the existing row so that later updates, which pass no requested window, keep
        // the unpadded window written when the recording was scheduled.
        val stored = recordingScheduleDao.getById(item.id)
        recordingScheduleDao.upsert(
            item.toScheduleEntity(
                requestedStartMs ?: stored?.requestedStartMs ?: item.scheduledStartMs,
                requestedEndMs ?: stored?.requestedEndMs ?: item.scheduledEndMs
            )
        )
    }

    override suspend fun scheduleRecording(request: RecordingRequest): Result<RecordingItem> = mutex.withLock {
        loadSchedule()
        // For a 20:00–21:00 request with 2 minutes of padding before and 5 after, the item covers
        // 19:58–21:05, while 20:00–21:00 is stored as the requested window.
        val startMs = request.scheduledStartMs - request.paddingBeforeMs
        val endMs = request.scheduledEndMs + request.paddingAfterMs
        // Only the padded window is checked, so padding can be negative as long as the end stays
        // after the start.
        if (endMs <= startMs) {
            return@withLock Result.error("The recording must end after it starts")
        }
        // A window already under way but not yet ended is accepted and captured at once below.
        if (endMs <= System.currentTimeMillis()) {
            return@withLock Result.error("The recording's window has passed")
        }
        // Only items of the same provider that are SCHEDULED or RECORDING can clash.
        val conflicts = conflicting(startMs, endMs, request.providerId)
        if (conflicts.isNotEmpty()) {
            return@withLock Result.error(
                "The recording conflicts with ${conflicts.joinToString { it.programTitle ?: it.channelName }}"
            )
        }
        val item = RecordingItem(
            id = UUID.randomUUID().toString(),
            providerId = request.providerId,
            channelId = request.channelId,
            channelName = request.channelName,
            streamUrl = request.streamUrl,
            programTitle = request.programTitle,
            scheduledStartMs = startMs,
            scheduledEndMs = endMs,
            recurrence = request.recurrence,
            recurringRuleId = request.recurringRuleId
        )
        // The map and flow change before the database write.
        recordings[item.id] = item
        items.value = recordings.values.toList()
        store(item, request.scheduledStartMs, request.scheduledEndMs)
        // A window open now starts capturing at once; a later one when the reconcile worker runs at its start.
        val delayMs = startMs - System.currentTimeMillis()
        if (delayMs <= 0L) {
            ContextCompat.startForegroundService(context, RecordingForegroundService.captureIntent(context, item.id))
        } else {
            RecordingReconcileWorker.enqueue(context, delayMs)
        }
        Result.success(item)
    }

    override suspend fun cancelRecording(recordingId: String): Result<Unit> = mutex.withLock {
        loadSchedule()
        val item = recordings[recordingId] ?: return@withLock Result.error("Recording $recordingId not found")
        // The status stays RECORDING and nothing is written here.
        if (item.status == RecordingStatus.RECORDING) {
            // Stopping a running capture keeps what it wrote: the service finishes it.
            context.startService(RecordingForegroundService.stopIntent(context, recordingId))
            return@withLock Result.success(Unit)
        }
        // Any status other than RECORDING, including COMPLETED or FAILED, becomes CANCELLED.
        recordings[recordingId] = item.copy(status = RecordingStatus.CANCELLED)
        items.value = recordings.values.toList()
        store(recordings.getValue(recordingId))
        Result.success(Unit)
    }

    /**
     * Does not take the mutex itself; it decides on the snapshot that getRecording returns and
     * then sends the stop intent.
     */
    override suspend fun stopRecording(recordingId: String): Result<Unit> {
        val item = getRecording(recordingId) ?: return Result.error("Recording $recordingId not found")
        if (item.status != RecordingStatus.RECORDING) return Result.error("Recording $recordingId is not running")
        context.startService(RecordingForegroundService.stopIntent(context, recordingId))
        return Result.success(Unit)
    }

    override suspend fun deleteRecording(recordingId: String): Result<Unit> = mutex.withLock {
        loadSchedule()
        val item = recordings[recordingId] ?: return@withLock Result.error("Recording $recordingId not found")
        if (item.status == RecordingStatus.RECORDING) {
            return@withLock Result.error("Stop the recording before deleting it")
        }
        // The row goes first, then the output file, whose delete result is ignored, then the map
        // entry.
        recordingScheduleDao.delete(recordingId)
        item.outputPath?.let { File(it).delete() }
        recordings.remove(recordingId)
        items.value = recordings.values.toList()
        Result.success(Unit)
    }

    /**
     * Reuses the stored padded window, so a retry only succeeds while that window has not yet
     * ended.
     */
    override suspend fun retryRecording(recordingId: String): Result<Unit> {
        val item = getRecording(recordingId) ?: return Result.error("Recording $recordingId not found")
        if (item.status != RecordingStatus.FAILED && item.status != RecordingStatus.CANCELLED) {
            return Result.error("Only a failed or cancelled recording can be retried")
        }
        return reschedule(item, item.scheduledStartMs, item.scheduledEndMs)
    }

    override suspend fun skipOccurrence(recordingId: String): Result<Unit> {
        val item = getRecording(recordingId) ?: return Result.error("Recording $recordingId not found")
        // Daily steps by 86,400,000 ms and weekly by 604,800,000 ms; a weekly Monday 20:00
        // occurrence moves to the next Monday 20:00.
        val stepMs = when (item.recurrence) {
            RecordingRecurrence.DAILY -> DAY_MS
            RecordingRecurrence.WEEKLY -> 7 * DAY_MS
            RecordingRecurrence.NONE -> return Result.error("Only a recurring recording has a next occurrence")
        }
        // Recurrence is checked first, so a one-off recording gets the recurrence error whatever
        // its status.
        if (item.status != RecordingStatus.SCHEDULED) return Result.error("Only a scheduled occurrence can be skipped")
        return reschedule(item, item.scheduledStartMs + stepMs, item.scheduledEndMs + stepMs)
    }

    override suspend fun setScheduleEnabled(recordingId: String, enabled: Boolean): Result<Unit> {
        val item = getRecording(recordingId) ?: return Result.error("Recording $recordingId not found")
        return when {
            // Enabling works only from CANCELLED and disabling only from SCHEDULED; every other
            // pair, such as enabling an already scheduled item, returns the error.
            enabled && item.status == RecordingStatus.CANCELLED -> reschedule(item, item.scheduledStartMs, item.scheduledEndMs)
            !enabled && item.status == RecordingStatus.SCHEDULED -> cancelRecording(recordingId)
            else -> Result.error("The recording has started or ended")
        }
    }

    /** Schedules item again for startMs..endMs, unless that window has passed or clashes with another recording. */
    private suspend fun reschedule(item: RecordingItem, startMs: Long, endMs: Long): Result<Unit> = mutex.withLock {
        loadSchedule()
        val delayMs = startMs - System.currentTimeMillis()
        if (endMs <= System.currentTimeMillis()) return@withLock Result.error("The recording's window has passed")
        // The item itself is left out so that its own current window cannot block the move.
        val conflicts = conflicting(startMs, endMs, item.providerId).filter { it.id != item.id }
        if (conflicts.isNotEmpty()) {
            return@withLock Result.error("The recording conflicts with ${conflicts.joinToString { it.programTitle ?: it.channelName }}")
        }
        // The requested window moves by the same amount so it stays in step: 0 for a retry, one
        // day or week for a skip.
        val shiftMs = startMs - item.scheduledStartMs
        // Shifts the stored row before store runs; store then keeps this shifted requested window,
        // because it is passed none.
        val stored = recordingScheduleDao.getById(item.id)
        stored?.let { recordingScheduleDao.upsert(it.copy(requestedStartMs = it.requestedStartMs + shiftMs, requestedEndMs = it.requestedEndMs + shiftMs)) }
        val current = recordings[item.id]
        // If the item was deleted after the snapshot, only the row shift above applies before the
        // capture is started or queued.
        if (current != null) {
            val changed = current.copy(scheduledStartMs = startMs, scheduledEndMs = endMs, status = RecordingStatus.SCHEDULED)
            recordings[item.id] = changed
            items.value = recordings.values.toList()
            store(changed)
        }
        if (delayMs <= 0L) {
            ContextCompat.startForegroundService(context, RecordingForegroundService.captureIntent(context, item.id))
        } else {
            RecordingReconcileWorker.enqueue(context, delayMs)
        }
        Result.success(Unit)
    }

    suspend fun getRecording(recordingId: String): RecordingItem? = mutex.withLock {
        loadSchedule()
        recordings[recordingId]
    }

    /** The capture of the recording has begun writing outputPath. */
    suspend fun markRecording(recordingId: String, outputPath: String) = update(recordingId) {
        it.copy(status = RecordingStatus.RECORDING, outputPath = outputPath)
    }

    /** The capture ended: completed with the bytes it wrote, or failed with reason (posted as a notification). */
    suspend fun finishRecording(recordingId: String, completed: Boolean, reason: String? = null) {
        // An unknown id makes update return null, so no notification is posted.
        val item = update(recordingId) { it.copy(status = if (completed) RecordingStatus.COMPLETED else RecordingStatus.FAILED) }
        // Without a reason the notification says "Recording failed"; reconcile always takes this
        // path.
        if (!completed && item != null) notifyFailure(item, reason ?: "Recording failed")
    }

    /**
     * Settles the schedule against the clock, after a restart or when a window opens: a scheduled
     * recording whose window is open is returned to be captured, one whose window has passed
     * failed, and one marked recording without a running capture is captured again while its
     * window is open, else failed.
     */
    suspend fun reconcile(nowMs: Long, isCapturing: (String) -> Boolean): List<RecordingItem> {
        // The lock is released after the snapshot because finishRecording takes it again; statuses
        // can change between the snapshot and each decision.
        val snapshot = mutex.withLock {
            loadSchedule()
            recordings.values.toList()
        }
        val toCapture = mutableListOf<RecordingItem>()
        snapshot.forEach { item ->
            val open = item.scheduledStartMs <= nowMs && nowMs < item.scheduledEndMs
            // Items are only returned for the caller to capture, not started here. A RECORDING
            // item whose capture is still running matches no branch, and neither does a SCHEDULED
            // item whose window has not opened.
            when {
                item.status == RecordingStatus.SCHEDULED && open -> toCapture += item
                item.status == RecordingStatus.RECORDING && !isCapturing(item.id) && open -> toCapture += item
                (item.status == RecordingStatus.SCHEDULED || item.status == RecordingStatus.RECORDING) &&
                    !isCapturing(item.id) && nowMs >= item.scheduledEndMs ->
                    finishRecording(item.id, completed = item.outputPath != null && File(item.outputPath).length() > 0L)
            }
        }
        return toCapture
    }

    /** Capturing needs this much free space where the recordings are written. */
    fun hasFreeSpace(directory: File): Boolean = directory.usableSpace >= MIN_FREE_SPACE_BYTES

    /** The reason the system gives when it stops a capture at the end of its foreground-service time. */
    val foregroundServiceTimeoutReason: String get() = FOREGROUND_SERVICE_TIMEOUT_REASON

    private suspend fun update(recordingId: String, change: (RecordingItem) -> RecordingItem): RecordingItem? = mutex.withLock {
        loadSchedule()
        // Applies change to the current item, not to any copy the caller holds; null when the id
        // is unknown.
        val item = recordings[recordingId]?.let(change) ?: return@withLock null
        recordings[recordingId] = item
        items.value = recordings.values.toList()
        store(item)
        item
    }

    private fun notifyFailure(item: RecordingItem, reason: String) {
        Log.w(TAG, "Recording ${item.id} failed: $reason")
        // With no notification service the failure is only logged.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Called on every failure; creating a channel whose id already exists does not add a
        // second one.
        manager.createNotificationChannel(
            NotificationChannel(FAILURE_NOTIFICATION_CHANNEL_ID, "Recordings", NotificationManager.IMPORTANCE_DEFAULT)
        )
        val notification = NotificationCompat.Builder(context, FAILURE_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle(item.programTitle ?: item.channelName)
            .setContentText(reason)
            .build()
        // Distinct ids whose masked hashes match share one notification, and the later notice
        // replaces the earlier.
        manager.notify(FAILURE_NOTIFICATION_ID_BASE + (item.id.hashCode() and 0xFFF), notification)
    }

    override suspend fun getConflictingRecordings(startTime: Long, endTime: Long, providerId: Long): List<RecordingItem> =
        mutex.withLock {
            loadSchedule()
            conflicting(startTime, endTime, providerId)
        }

    /**
     * The caller must hold the mutex. Windows that only touch do not overlap: an existing
     * 20:00–21:00 and a new 21:00–22:00 give 21:00 < 21:00, which is false, so there is no
     * conflict.
     */
    private fun conflicting(startTime: Long, endTime: Long, providerId: Long): List<RecordingItem> =
        recordings.values.filter {
            it.providerId == providerId &&
                (it.status == RecordingStatus.SCHEDULED || it.status == RecordingStatus.RECORDING) &&
                it.scheduledStartMs < endTime && startTime < it.scheduledEndMs
        }
}

/**
 * Enum columns are read back with valueOf, which throws on a name that no constant matches.
 */
private fun RecordingScheduleEntity.toRecordingItem() = RecordingItem(
    id = recordingId,
    providerId = providerId,
    channelId = channelId,
    channelName = channelName,
    streamUrl = streamUrl,
    programTitle = programTitle,
    scheduledStartMs = scheduledStartMs,
    scheduledEndMs = scheduledEndMs,
    recurrence = RecordingRecurrence.valueOf(recurrence),
    recurringRuleId = recurringRuleId,
    status = RecordingStatus.valueOf(status),
    outputPath = outputPath
)

/**
 * Enums are stored by name, so renaming a constant breaks reading rows stored under the old name.
 */
private fun RecordingItem.toScheduleEntity(requestedStartMs: Long, requestedEndMs: Long) = RecordingScheduleEntity(
    recordingId = id,
    requestedStartMs = requestedStartMs,
    requestedEndMs = requestedEndMs,
    recurringRuleId = recurringRuleId,
    providerId = providerId,
    channelId = channelId,
    channelName = channelName,
    streamUrl = streamUrl,
    programTitle = programTitle,
    scheduledStartMs = scheduledStartMs,
    scheduledEndMs = scheduledEndMs,
    recurrence = recurrence.name,
    status = status.name,
    outputPath = outputPath
)
