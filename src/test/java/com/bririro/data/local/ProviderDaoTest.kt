/*
 * Tests ProviderDao reads and writes, and what deleting a provider removes, against a fresh
 * in-memory database per test.
 */
package com.bririro.data.local

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProviderDaoTest {
    private lateinit var db: BririRoDatabase

    @Before
    fun setUp() {
        db = inMemoryDatabase()
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun insertedProviderReadsBackWithItsEnumColumns() = runTest {
        // A non-default type, so the read-back shows the enum column round-trips.
        val id = db.insertProvider(name = "portal", type = ProviderType.STALKER_PORTAL)

        val stored = db.providerDao().getById(id)!!

        assertEquals("portal", stored.name)
        assertEquals(ProviderType.STALKER_PORTAL, stored.type)
        // An id past the inserted one yields null rather than a row.
        assertNull(db.providerDao().getById(id + 100))
    }

    @Test
    fun updateKeepsTheSyncTimeThatOnlyUpdateSyncTimeWrites() = runTest {
        val id = db.insertProvider()
        // Writes the sync time on its own before the full update below.
        db.providerDao().updateSyncTime(id, 1234L)

        // The copy renames the provider and sets lastSyncedAt to 0. The read below shows that
        // update wrote the name but left the sync time at 1234.
        db.providerDao().update(db.providerDao().getById(id)!!.copy(name = "renamed", lastSyncedAt = 0L))

        val stored = db.providerDao().getById(id)!!
        assertEquals("renamed", stored.name)
        assertEquals(1234L, stored.lastSyncedAt)
    }

    @Test
    fun setActiveLeavesExactlyThatProviderActive() = runTest {
        val first = db.insertProvider("a")
        val second = db.insertProvider("b")
        // first is made active before second, so the check shows that the second call turns first
        // off again.
        db.providerDao().setActive(first)

        db.providerDao().setActive(second)

        val active = db.providerDao().getAllSync().filter { it.isActive }.map { it.id }
        assertEquals(listOf(second), active)
    }

    @Test
    fun deletingAProviderDeletesItsCategoriesChannelsAndMovies() = runTest {
        val kept = db.insertProvider("kept")
        val gone = db.insertProvider("gone")
        // Both providers get identical rows, so only the provider id tells them apart.
        listOf(kept, gone).forEach { providerId ->
            db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 1, name = "News", providerId = providerId)))
            db.insertChannel(ChannelEntity(providerId = providerId, streamId = 7, name = "One"))
            db.movieDao().upsertCategoryPage(providerId, listOf(MovieEntity(streamId = 9, name = "Film", categoryId = 1)))
        }

        // A raw-SQL delete, so whatever goes with it is removed by the schema itself.
        db.deleteProvider(gone)

        assertEquals(1, db.categoryDao().getByProviderAndTypeSync(kept, ContentType.LIVE.name).size)
        assertEquals(0, db.categoryDao().getByProviderAndTypeSync(gone, ContentType.LIVE.name).size)
        // One channel and one movie remain, both belonging to the kept provider.
        assertEquals(1, db.count("channels"))
        assertEquals(1, db.count("movies"))
        assertEquals(listOf(kept), db.providerDao().getAllSync().map { it.id })
    }
}
