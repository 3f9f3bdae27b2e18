/*
 * Checks the movie and channel repositories over an in-memory Room database, with a real
 * PreferencesRepository supplying the parental-control level and the duplicate-handling mode.
 * setUp creates a fresh database with one provider before each test. tearDown removes the two
 * preference keys the tests may set, so the next test reads the defaults again, and then closes
 * the database. The tests cover search ranking and hiding, grouping of a title's uploads into
 * variants, related content, and grouped channels. They also cover category counts and category
 * filtering by parental level.
 */
package com.bririro.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.inMemoryDatabase
import com.bririro.data.local.insertProvider
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.VodDuplicateHandlingMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val preferences = PreferencesRepository(context, PreferencesCorruptionRecovery(context))
    private lateinit var db: BririRoDatabase
    private lateinit var movies: MovieRepositoryImpl
    /**
     * Id of the provider inserted in setUp; every row the tests insert belongs to it.
     */
    private var providerId = 0L

    @Before
    fun setUp() = runTest {
        db = inMemoryDatabase()
        providerId = db.insertProvider()
        // Built after the database exists, because it takes that instance's DAOs.
        movies = MovieRepositoryImpl(db.movieDao(), db.categoryDao(), db.providerDao(), db.movieCategoryHydrationDao(), preferences)
    }

    @After
    fun tearDown() = runTest {
        // The keys are removed rather than rewritten, so the repository's own defaults apply to
        // the next test.
        preferences.getDataStore(context).edit {
            it.remove(PreferencesRepository.PreferencesKeys.PARENTAL_CONTROL_LEVEL)
            it.remove(PreferencesRepository.PreferencesKeys.VOD_DUPLICATE_HANDLING_MODE)
        }
        db.close()
    }

    @Test
    fun searchRanksExactThenPrefixThenWordThenInnerMatchesAndHidesProtectedFromLevelThree() = runTest {
        // streamId is the list index, and the insert order differs from the expected ranking, so
        // the result order must come from ranking, not from row order.
        db.movieDao().insertAll(
            listOf("Animatrix", "The Matrix Reloaded", "Matrix Revolutions", "Matrix", "Heat").mapIndexed { index, name ->
                MovieEntity(providerId = providerId, streamId = index.toLong(), name = name, isUserProtected = name == "Matrix Revolutions")
            }
        )

        // The query " matrix " is trimmed and matched regardless of case. The exact match "Matrix"
        // ranks first, then the prefix match "Matrix Revolutions". Next comes "The Matrix
        // Reloaded", where the query starts a later word, then "Animatrix", where it sits inside a
        // word. "Heat" does not match.
        assertEquals(
            listOf("Matrix", "Matrix Revolutions", "The Matrix Reloaded", "Animatrix"),
            movies.searchMovies(providerId, " matrix ").first().map { it.name }
        )
        // At parental level 3 the user-protected "Matrix Revolutions" drops out, and the rest keep
        // their order.
        preferences.getDataStore(context).edit { it[PreferencesRepository.PreferencesKeys.PARENTAL_CONTROL_LEVEL] = 3 }
        assertEquals(
            listOf("Matrix", "The Matrix Reloaded", "Animatrix"),
            movies.searchMovies(providerId, "matrix").first().map { it.name }
        )
    }

    @Test
    fun topRatedPreviewCountsAGroupOfUploadsOnceAndPreviewRowsFollowTheCategories() = runTest {
        db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 7, name = "Action", type = ContentType.MOVIE, providerId = providerId)))
        // The two Heat uploads share a year and differ only in their bracketed quality tags; Ronin
        // and Unrated have no category.
        db.movieDao().insertAll(
            listOf(
                MovieEntity(providerId = providerId, streamId = 1, name = "Heat [4K]", year = "1995", rating = 9f, categoryId = 7),
                MovieEntity(providerId = providerId, streamId = 2, name = "Heat (HD)", year = "1995", rating = 8.5f, categoryId = 7),
                MovieEntity(providerId = providerId, streamId = 3, name = "Ronin", year = "1998", rating = 7f),
                MovieEntity(providerId = providerId, streamId = 4, name = "Unrated", year = "2001")
            )
        )

        // With a limit of 2, the Heat uploads take one slot under the better-rated "[4K]" upload
        // (9 against 8.5), so Ronin fills the second slot.
        val topRated = movies.getTopRatedPreview(providerId, 2).first()

        assertEquals(listOf("Heat [4K]", "Ronin"), topRated.map { it.name })
        assertEquals(2, topRated.first().variants.size)
        // Rows are keyed by the requested category ids. Category 9 has no movies and is absent
        // from the map, and category 7's row shows the Heat group once.
        assertEquals(mapOf(7L to listOf("Heat [4K]")), movies.getCategoryPreviewRows(providerId, listOf(7L, 9L), 5).first().mapValues { (_, row) -> row.map { it.name } })
    }

    @Test
    fun groupedModeJoinsATitlesUploadsWhateverTheirYear() = runTest {
        // The mode is written as its storage value, the form the repository reads from DataStore.
        preferences.getDataStore(context).edit { it[PreferencesRepository.PreferencesKeys.VOD_DUPLICATE_HANDLING_MODE] = VodDuplicateHandlingMode.GROUPED.storageValue }
        db.movieDao().insertAll(
            listOf(
                MovieEntity(providerId = providerId, streamId = 1, name = "Heat [4K]", year = "1995", rating = 9f),
                MovieEntity(providerId = providerId, streamId = 2, name = "Heat (HD)", year = "1996", rating = 8f),
                MovieEntity(providerId = providerId, streamId = 3, name = "Heat", rating = 7f)
            )
        )

        // In grouped mode the years 1995, 1996 and none no longer separate the uploads, so a
        // single item carries all three as variants.
        assertEquals(listOf(3), movies.getTopRatedPreview(providerId, 5).first().map { it.variants.size })
    }

    @Test
    fun relatedContentLeavesOutTheTitlesOtherUploads() = runTest {
        db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 11, name = "Drama", type = ContentType.MOVIE, providerId = providerId)))
        db.movieDao().insertAll(
            listOf(
                MovieEntity(providerId = providerId, streamId = 1, name = "The Quiet Harbour", tmdbId = 900001, categoryId = 11),
                MovieEntity(providerId = providerId, streamId = 2, name = "The Quiet Harbour [4K]", tmdbId = 900001, categoryId = 11),
                MovieEntity(providerId = providerId, streamId = 3, name = "Paper Boats", tmdbId = 900003, categoryId = 11)
            )
        )
        // Details are opened for the "[4K]" upload by its database id, looked up through its
        // streamId.
        val upload = db.movieDao().getByStreamIds(providerId, listOf(2L)).single().id

        // Both Quiet Harbour rows share tmdbId 900001, so the other upload is left out even though
        // it is in the same category. Only Paper Boats remains within the limit of 12.
        val related = movies.getRelatedContent(movies.getMovieDetails(providerId, upload, null).getOrNull()!!, 12)

        assertEquals(listOf("Paper Boats"), related.map { it.name })
    }

    @Test
    fun aGroupedChannelShowsItsLeastFailingUploadUnderTheCanonicalNameWithEveryUploadAsVariant() = runTest {
        val channels = ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences)
        // The first two rows share logical group bbc1, while Arte has an empty group and stands
        // alone.
        val failing = insertChannel("BBC One HD", "bbc1", errorCount = 2)
        val steady = insertChannel("BBC One FHD [Backup]", "bbc1", errorCount = 0)
        val alone = insertChannel("Arte", "", errorCount = 0)

        // Only the failing upload and Arte are requested, yet the group is shown through another
        // of its uploads.
        val shown = channels.getChannelsByIds(listOf(failing, alone)).first()

        // Tags are stripped from the shown name, leaving "BBC One". Every row is stored with
        // number 0, so the numbers 1 and 2 come from position in the result.
        assertEquals(listOf("BBC One" to 1, "Arte" to 2), shown.map { it.name to it.number })
        // The shown id is the upload with fewer errors: 0 against 2.
        assertEquals(steady, shown.first().id)
        // The variants list every upload of the group, least failing first.
        assertEquals(listOf(steady, failing), shown.first().variants.map { it.rawChannelId })
    }

    @Test
    fun liveCategoriesCarryTheirChannelCountsAndFromLevelThreeLeaveAdultAndProtectedOnesAndTheirChannelsOut() = runTest {
        val channels = ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences)
        // Late is marked adult, and Sports is user-protected with providerOrder 1.
        db.categoryDao().insertAll(
            listOf(
                CategoryEntity(categoryId = 1, name = "News", providerId = providerId),
                CategoryEntity(categoryId = 2, name = "Late", providerId = providerId, isAdult = true),
                CategoryEntity(categoryId = 3, name = "Sports", providerId = providerId, providerOrder = 1, isUserProtected = true)
            )
        )
        insertChannel("Harbour News", "", errorCount = 0, categoryId = 1)
        insertChannel("Metro 24", "", errorCount = 0, categoryId = 1)
        insertChannel("Field Sports", "", errorCount = 0, categoryId = 3)

        // Counts include empty categories: News 2, Late 0, Sports 1.
        assertEquals(listOf("News" to 2, "Late" to 0, "Sports" to 1), channels.getCategories(providerId).first().map { it.name to it.count })
        preferences.getDataStore(context).edit { it[PreferencesRepository.PreferencesKeys.PARENTAL_CONTROL_LEVEL] = 3 }
        assertEquals(listOf("News"), channels.getCategories(providerId).first().map { it.name })
        // All channels too: a channel of a protected category is protected itself.
        assertEquals(listOf("Harbour News", "Metro 24"), channels.getChannelsByCategory(providerId, null).first().map { it.name })
    }

    /**
     * Inserts with raw SQL so that errorCount, logicalGroupId and every NOT NULL column are set
     * directly, using the name's hash as streamId. MAX(id) returns the new row's id because each
     * test starts from a fresh database and inserts rows one at a time.
     */
    private fun insertChannel(name: String, logicalGroupId: String, errorCount: Int, categoryId: Long? = null): Long {
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO channels (providerId, streamId, name, streamUrl, number, isAdult, isUserProtected, catchUpSupported, " +
                "catchUpDays, logicalGroupId, isDecorative, errorCount, syncFingerprint, categoryId) VALUES (?, ?, ?, '', 0, 0, 0, 0, 0, ?, 0, ?, '', ?)",
            arrayOf<Any?>(providerId, name.hashCode(), name, logicalGroupId, errorCount, categoryId)
        )
        return db.openHelper.readableDatabase.query("SELECT MAX(id) FROM channels").use { it.moveToFirst(); it.getLong(0) }
    }
}
