package com.bririro.data.manager

import android.database.sqlite.SQLiteException
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingRequest
import com.bririro.domain.model.RecordingStatus
import com.bririro.domain.model.Result
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val TAG = "RecordingManager"

private const val FAILURE_NOTIFICATION_CHANNEL_ID = "bririro_recording_failure"
private const val FAILURE_NOTIFICATION_ID_BASE = 5000

private const val FOREGROUND_SERVICE_TIMEOUT_REASON =
    "Recording stopped because Android exhausted the foreground-service time allowance."

private const val MIN_FREE_SPACE_BYTES = 512L * 1024 * 1024

/**
 * Only SQLite errors mentioning a locked or busy database, and any IOException, count as
 * transient; all other errors do not.
 */
fun isTransientRecordingReconciliationFailure(error: Throwable): Boolean {
    return when (error) {
        is SQLiteException -> {
            // A null message becomes empty, so it matches neither word.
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
 * scheduled or running recording of the same provider is refused.
 */
@Singleton
class RecordingManagerImpl @Inject constructor() : RecordingManager {
    private val mutex = Mutex()
    private val recordings = linkedMapOf<String, RecordingItem>()

    override suspend fun scheduleRecording(request: RecordingRequest): Result<RecordingItem> = mutex.withLock {
        val startMs = request.scheduledStartMs - request.paddingBeforeMs
        val endMs = request.scheduledEndMs + request.paddingAfterMs
        if (endMs <= startMs) {
            return@withLock Result.error("The recording must end after it starts")
        }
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
        recordings[item.id] = item
        Result.success(item)
    }

    override suspend fun cancelRecording(recordingId: String): Result<Unit> = mutex.withLock {
        val item = recordings[recordingId] ?: return@withLock Result.error("Recording $recordingId not found")
        recordings[recordingId] = item.copy(status = RecordingStatus.CANCELLED)
        Result.success(Unit)
    }

    override suspend fun getConflictingRecordings(startTime: Long, endTime: Long, providerId: Long): List<RecordingItem> =
        mutex.withLock { conflicting(startTime, endTime, providerId) }

    private fun conflicting(startTime: Long, endTime: Long, providerId: Long): List<RecordingItem> =
        recordings.values.filter {
            it.providerId == providerId &&
                (it.status == RecordingStatus.SCHEDULED || it.status == RecordingStatus.RECORDING) &&
                it.scheduledStartMs < endTime && startTime < it.scheduledEndMs
        }
}
