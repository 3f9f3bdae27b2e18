/*
 * Checks the two ways SyncCatalogStore applies staged live channels to an in-memory Room database.
 * A full staged apply makes the tables match the session, while the upsert-only step only adds or
 * updates rows. Each apply step reads the channels staged under its own session id, so stage must
 * run for a session before that session's step is invoked.
 */
package com.bririro.data.sync

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.domain.model.ProviderType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StagedCatalogApplyTest {
    private lateinit var db: BririRoDatabase
    private lateinit var store: SyncCatalogStore
    private var providerId = 0L

    @Before
    fun open() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Main-thread queries are allowed because the test calls the DAOs straight from
        // runBlocking on the test thread.
        db = Room.inMemoryDatabaseBuilder(context, BririRoDatabase::class.java).allowMainThreadQueries().build()
        store = SyncCatalogStore(db, db.catalogSyncDao())
        providerId = db.providerDao().insert(ProviderEntity(type = ProviderType.XTREAM_CODES, serverUrl = "http://127.0.0.1"))
    }

    @After
    fun close() = db.close()

    /**
     * Every staged channel gets categoryId 1, the only category the later sessions keep.
     */
    private suspend fun stage(sessionId: Long, vararg channels: Pair<Long, String>) =
        store.stageChannels(providerId, sessionId, channels.map { (id, name) -> ChannelEntity(streamId = id, name = name, categoryId = 1) })

    /**
     * Reads raw SQL rows and flattens each one to its columns joined by colons, so streamId 10
     * named One gives 10:One.
     */
    private fun rows(sql: String): List<String> = db.openHelper.readableDatabase.query(sql).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(":") { c.getString(it) } else null }.toList()
    }

    private fun channels() = rows("SELECT streamId, name FROM channels ORDER BY streamId")
    private fun categories() = rows("SELECT categoryId, name FROM categories ORDER BY categoryId")

    @Test
    fun stagedApplyReplacesTheCatalogWhileUpsertOnlyKeepsWhatTheSessionLacks() = runBlocking {
        val live = listOf(CategoryEntity(categoryId = 1, name = "News"), CategoryEntity(categoryId = 2, name = "Sport"))
        stage(1, 10L to "One", 11L to "Two", 12L to "Three")
        ApplyStagedLiveCatalogStep(live, store, providerId, 1, afterCatalogApply = {})()
        assertEquals(listOf("10:One", "11:Two", "12:Three"), channels())
        assertEquals(listOf("1:News", "2:Sport"), categories())
        // The row id of stream 11 is kept to show that the final apply updates this row in place
        // instead of reinserting it.
        val idOfTwo = rows("SELECT id FROM channels WHERE streamId = 11")

        // Upsert-only: the session renames one channel and lacks another; nothing is removed.
        stage(2, 10L to "One HD", 11L to "Two")
        // Only category 1 is passed, yet Sport survives, so upsert-only also leaves categories the
        // session lacks.
        ApplyStagedLiveCatalogUpsertOnlyStep(live.take(1), store, providerId, 2, afterCatalogApply = {})()
        assertEquals(listOf("10:One HD", "11:Two", "12:Three"), channels())
        assertEquals(listOf("1:News", "2:Sport"), categories())

        // Staged apply: what the session lacks is dropped; kept rows keep their ids.
        var applied = false
        stage(3, 11L to "Two")
        // The callback runs after the catalog is written, and the flag lets the test see that it
        // ran.
        ApplyStagedLiveCatalogStep(live.take(1), store, providerId, 3, afterCatalogApply = { applied = true })()
        assertEquals(listOf("11:Two"), channels())
        assertEquals(listOf("1:News"), categories())
        assertEquals(idOfTwo, rows("SELECT id FROM channels WHERE streamId = 11"))
        assertEquals(true, applied)
    }
}
