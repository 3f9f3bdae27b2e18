/*
 * Handles a corrupt Preferences DataStore by returning empty preferences. Before that, it copies
 * up to 4 MiB of the corrupt file into a recovery folder, keeps only the three newest copies, and
 * writes a short text record of the cause. The copy and the record each run in their own
 * runCatching, so a failed file operation does not stop the other step or the return. The last
 * recovery time is kept in memory for callers to read.
 */
package com.bririro.data.preferences

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Replaces a corrupt Preferences DataStore with defaults after capturing a bounded best-effort
 * snapshot for diagnostics.
 */
@Singleton
class PreferencesCorruptionRecovery @Inject constructor(
        @param:ApplicationContext private val context: Context
) {
    /**
     * Stays zero until recover first runs, and holds only the most recent call's time.
     */
    private val lastRecoveryAt = AtomicLong(0L)

    fun recover(cause: Throwable, dataStoreName: String = "user_preferences"): Preferences {
        val timestamp = System.currentTimeMillis()
        lastRecoveryAt.set(timestamp)
        val recoveryDirectory = File(context.filesDir, "preference-recovery").apply { mkdirs() }
        runCatching {
            val source = context.preferencesDataStoreFile(dataStoreName)
            if (source.isFile) {
                val snapshot = File(recoveryDirectory, "$dataStoreName.corrupt-$timestamp")
                FileInputStream(source).use { input ->
                    FileOutputStream(snapshot).use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var remaining = MAX_SNAPSHOT_BYTES
                        while (remaining > 0) {
                            // Each read asks for at most the buffer size or the bytes left, so
                            // copying stops at the cap; a 10 MiB file yields a 4 MiB snapshot.
                            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            remaining -= read
                        }
                    }
                }
                // Sorting newest first and then dropping three deletes every older snapshot of
                // this store.
                recoveryDirectory.listFiles { _, name ->
                    name.startsWith("$dataStoreName.corrupt-")
                }?.sortedByDescending { it.lastModified() }
                        ?.drop(MAX_SNAPSHOTS)
                        ?.forEach { it.delete() }
            }
        }
        runCatching {
            File(recoveryDirectory, "$dataStoreName.recovery").writeText(
                "timestamp=$timestamp\ntype=${cause.javaClass.name}\nmessage=${cause.message.orEmpty().take(512)}\n"
            )
        }
        Log.e("PreferencesRecovery", "Preferences DataStore was corrupt; defaults restored", cause)
        return emptyPreferences()
    }

    fun lastRecoveryTimestamp(): Long = lastRecoveryAt.get()

    private companion object {
        const val MAX_SNAPSHOT_BYTES = 4L * 1024L * 1024L
        const val MAX_SNAPSHOTS = 3
    }
}
