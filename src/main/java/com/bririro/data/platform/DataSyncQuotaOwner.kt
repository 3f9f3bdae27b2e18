package com.bririro.data.platform

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Keeps the app's dataSync foreground-service time within the system's quota (six hours in any
 * 24 hours): each owner (a recording, a download) acquires before its foreground run and releases
 * after, and the time between counts against the day's quota. Kept in shared preferences, so
 * every instance sees the same account.
 */
class DataSyncQuotaOwner @Inject constructor(@ApplicationContext private val context: Context) {
    private val prefs get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** False when the quota of the current 24 hours is used up; the owner must not start then. */
    fun acquire(owner: String, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (usedMs(nowMs) >= QUOTA_MS) return false
        prefs.edit().putLong(KEY_STARTED_PREFIX + owner, nowMs).apply()
        return true
    }

    /** Counts the owner's run since acquire against the quota. */
    fun release(owner: String, nowMs: Long = System.currentTimeMillis()) {
        val startedMs = prefs.getLong(KEY_STARTED_PREFIX + owner, -1L).takeIf { it >= 0L } ?: return
        val used = usedMs(nowMs) + (nowMs - startedMs).coerceAtLeast(0L)
        prefs.edit().putLong(KEY_USED_MS, used).remove(KEY_STARTED_PREFIX + owner).apply()
    }

    /** The time used in the window that began at the first run of the last 24 hours. */
    private fun usedMs(nowMs: Long): Long {
        val windowStartMs = prefs.getLong(KEY_WINDOW_START_MS, -1L)
        if (windowStartMs < 0L || nowMs - windowStartMs >= WINDOW_MS) {
            prefs.edit().putLong(KEY_WINDOW_START_MS, nowMs).putLong(KEY_USED_MS, 0L).apply()
            return 0L
        }
        return prefs.getLong(KEY_USED_MS, 0L)
    }

    private companion object {
        const val PREFS_NAME = "data_sync_quota"
        const val KEY_WINDOW_START_MS = "window_start_ms"
        const val KEY_USED_MS = "used_ms"
        const val KEY_STARTED_PREFIX = "started_"
        const val WINDOW_MS = 24 * 60 * 60_000L
        const val QUOTA_MS = 6 * 60 * 60_000L
    }
}
