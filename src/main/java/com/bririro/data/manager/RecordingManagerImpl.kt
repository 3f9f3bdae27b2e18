package com.bririro.data.manager

import android.database.sqlite.SQLiteException
import java.io.IOException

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
