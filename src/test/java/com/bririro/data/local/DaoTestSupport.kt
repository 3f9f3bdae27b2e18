/*
 * Shared helpers for the DAO tests: a fresh in-memory Room database, and shortcuts that insert a
 * provider, delete one, count a table's rows or insert a channel. The last three of these go
 * through raw SQL on the open helper.
 */
package com.bririro.data.local

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.domain.model.ProviderType

/**
 * Each call builds a new, empty database. Main-thread queries are allowed so blocking DAO calls
 * and the raw-SQL helpers can run on the test thread.
 */
internal fun inMemoryDatabase(): BririRoDatabase = Room.inMemoryDatabaseBuilder(
    ApplicationProvider.getApplicationContext(),
    BririRoDatabase::class.java
).allowMainThreadQueries().build()

/**
 * The server URL is built from the name, so providers with different names get different URLs.
 */
internal suspend fun BririRoDatabase.insertProvider(name: String = "P", type: ProviderType = ProviderType.XTREAM_CODES): Long =
    providerDao().insert(ProviderEntity(name = name, type = type, serverUrl = "http://$name.example"))

internal fun BririRoDatabase.deleteProvider(id: Long) {
    // Goes straight to SQL instead of a DAO, so tests see what the schema's own delete rules
    // remove.
    openHelper.writableDatabase.execSQL("DELETE FROM providers WHERE id = ?", arrayOf<Any>(id))
}

/**
 * The table name is placed into the SQL text as given, so callers pass fixed table names only.
 */
internal fun BririRoDatabase.count(table: String): Int =
    openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table").use { cursor ->
        cursor.moveToFirst()
        cursor.getInt(0)
    }

/**
 * ChannelDao has no insert (sync writes channels from the import stage), so tests write rows
 * directly.
 */
internal fun BririRoDatabase.insertChannel(channel: ChannelEntity) {
    // Only the listed columns come from the entity. The flags, catch-up values, error count and
    // fingerprint are written as 0 or empty, and isDecorative becomes 1 or 0.
    openHelper.writableDatabase.execSQL(
        "INSERT INTO channels (providerId, streamId, name, streamUrl, number, categoryId, isAdult, isUserProtected, " +
            "catchUpSupported, catchUpDays, logicalGroupId, isDecorative, errorCount, syncFingerprint) " +
            "VALUES (?, ?, ?, ?, ?, ?, 0, 0, 0, 0, ?, ?, 0, '')",
        arrayOf<Any?>(
            channel.providerId, channel.streamId, channel.name, channel.streamUrl, channel.number,
            channel.categoryId, channel.logicalGroupId, if (channel.isDecorative) 1 else 0
        )
    )
}
