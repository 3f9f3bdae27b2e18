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

    /** The owner's session, or null when the quota of the current 24 hours is used up; the owner must not start then. */
    fun acquire(owner: DataSyncServiceOwner, token: String, nowMs: Long = System.currentTimeMillis()): DataSyncQuotaSession? {
        if (snapshot(nowMs).remainingMs <= 0L) return null
        prefs.edit().putLong(startedKey(owner, token), nowMs).apply()
        return DataSyncQuotaSession(token, owner, nowMs)
    }

    /** Counts the session's run since acquire against the quota. */
    fun release(session: DataSyncQuotaSession, nowMs: Long = System.currentTimeMillis()) {
        val key = startedKey(session.owner, session.token).takeIf { prefs.contains(it) } ?: return
        val used = snapshot(nowMs).consumedMs + (nowMs - session.startedAtMs).coerceAtLeast(0L)
        prefs.edit().putLong(KEY_USED_MS, used).remove(key).apply()
    }

    /** The account of the window that began at the first run of the last 24 hours. */
    fun snapshot(nowMs: Long): DataSyncQuotaSnapshot {
        var windowStartMs = prefs.getLong(KEY_WINDOW_START_MS, -1L)
        if (windowStartMs < 0L || nowMs - windowStartMs >= WINDOW_MS) {
            windowStartMs = nowMs
            prefs.edit().putLong(KEY_WINDOW_START_MS, nowMs).putLong(KEY_USED_MS, 0L).apply()
        }
        val consumedMs = prefs.getLong(KEY_USED_MS, 0L)
        val activeOwners = DataSyncServiceOwner.entries.filter { owner -> prefs.all.keys.any { it.startsWith(startedKey(owner, "")) } }.toSet()
        return DataSyncQuotaSnapshot(windowStartMs, consumedMs, (QUOTA_MS - consumedMs).coerceAtLeast(0L), activeOwners)
    }

    private fun startedKey(owner: DataSyncServiceOwner, token: String) = "$KEY_STARTED_PREFIX${owner.name}:$token"

    private companion object {
        const val PREFS_NAME = "data_sync_quota"
        const val KEY_WINDOW_START_MS = "window_start_ms"
        const val KEY_USED_MS = "used_ms"
        const val KEY_STARTED_PREFIX = "started_"
        const val WINDOW_MS = 24 * 60 * 60_000L
        const val QUOTA_MS = 6 * 60 * 60_000L
    }
}
