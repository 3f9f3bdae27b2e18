/*
 * Drives PreferencesRepository over its real DataStore file under Robolectric. The tests cover
 * defaults for unset keys, round trips through the Flows, and the clamping and normalising of
 * written values. They also cover maps stored as text, a per-channel fallback key, and recovery
 * from a corrupt file. Some tests write raw keys through getDataStore to place stored values that
 * the setters would not produce.
 */
package com.bririro.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.test.core.app.ApplicationProvider
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.AppTheme
import com.bririro.domain.model.AppTopLevelDestination
import com.bririro.domain.model.VodVariantObservation
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * One recovery instance is shared with every repository, so the corruption test can read the
     * timestamp recorded while the repository loaded.
     */
    private val recovery = PreferencesCorruptionRecovery(context)

    private fun repository() = PreferencesRepository(context, recovery)

    @Test
    fun unsetKeysReadAsTheirDefaultsAndWritesComeBackThroughTheFlows() = runTest {
        val repository = repository()
        assertEquals(AppTheme.CLASSIC_BLUE, repository.appTheme.first())
        assertEquals(6, repository.playerNoticeTimeoutSeconds.first())
        // By default every top-level destination is shown, in enum order, and the shelves follow
        // DefaultOrder.
        assertEquals(AppTopLevelDestination.entries.toList(), repository.appTopLevelDestinations.first())
        assertEquals(AppHomeDashboardShelf.DefaultOrder, repository.appHomeDashboardShelves.first())
        assertEquals(true, repository.vodInfiniteScroll.first())

        repository.setAppTheme(AppTheme.LIGHT)
        // A timeout of 90 seconds reads back as 60, so stored values are capped at 60.
        repository.setPlayerNoticeTimeoutSeconds(90)
        // The duplicate MOVIES entry collapses to one, and SETTINGS is appended because it was
        // missing: [MOVIES, MOVIES] reads back as [MOVIES, SETTINGS].
        repository.setAppTopLevelDestinations(listOf(AppTopLevelDestination.MOVIES, AppTopLevelDestination.MOVIES))
        repository.setVodInfiniteScroll(false)

        assertEquals(AppTheme.LIGHT, repository.appTheme.first())
        assertEquals(60, repository.playerNoticeTimeoutSeconds.first())
        assertEquals(
            listOf(AppTopLevelDestination.MOVIES, AppTopLevelDestination.SETTINGS),
            repository.appTopLevelDestinations.first()
        )
        assertEquals(false, repository.vodInfiniteScroll.first())
        // The import generation counter starts at 0, and each bump returns the new value: 1, then
        // 2.
        assertEquals(1L, repository.bumpXtreamTextImportGeneration())
        assertEquals(2L, repository.bumpXtreamTextImportGeneration())
    }

    @Test
    fun variantChoicesAndObservationsAreKeptPerGroupAndItem() = runTest {
        val repository = repository()
        // Selections are keyed by provider id and group key joined with "|". The second write for
        // provider 7 replaces 42 with 43, while provider 8's entry for the same group stays
        // separate.
        repository.setPreferredVodVariant(providerId = 7, logicalGroupKey = "movie:dune", selectedStreamId = 42)
        repository.setPreferredVodVariant(providerId = 7, logicalGroupKey = "movie:dune", selectedStreamId = 43)
        repository.setPreferredVodVariant(providerId = 8, logicalGroupKey = "movie:dune", selectedStreamId = 9)
        // Observations are keyed by stream id, and a field that is not passed reads back as 0.
        repository.recordVodVariantObservation(42, VodVariantObservation(lastSuccessfulAt = 100))
        repository.recordVodVariantObservation(43, VodVariantObservation(lastFailedAt = 200))

        assertEquals(mapOf("7|movie:dune" to 43L, "8|movie:dune" to 9L), repository.vodVariantSelections.first())
        assertEquals(
            mapOf(42L to VodVariantObservation(100, 0), 43L to VodVariantObservation(0, 200)),
            repository.vodVariantObservations.first()
        )
    }

    @Test
    fun aspectRatioFallsBackToTheLegacyKeyUntilTheChannelHasItsOwn() = runTest {
        val repository = repository()
        // With neither key stored, the channel has no aspect ratio and the Flow emits null.
        assertNull(repository.getAspectRatioForChannel(42).first())
        // A value under the plain aspect_ratio_42 key is read as the channel's ratio until
        // setAspectRatioForChannel stores the channel's own value, which then wins.
        repository.getDataStore(context).edit { it[stringPreferencesKey("aspect_ratio_42")] = "4:3" }
        assertEquals("4:3", repository.getAspectRatioForChannel(42).first())
        repository.setAspectRatioForChannel(42, "16:9")
        assertEquals("16:9", repository.getAspectRatioForChannel(42).first())
    }

    @Test
    fun storedValuesThatDoNotParseAreSkipped() = runTest {
        val repository = repository()
        repository.getDataStore(context).edit {
            // Time shifts are stored one provider per line as id, tab, minutes. "not a line" has
            // no tab and "x" is not a number, so both lines are dropped, leaving 3 → 60 and 4 →
            // −30.
            it[PreferencesRepository.PreferencesKeys.EPG_TIME_SHIFT_BY_PROVIDER] = "3\t60\nnot a line\nx\t5\n4\t-30"
            // Shelves are stored as comma-separated names; the unknown name is dropped and the
            // repeated RECENT_MOVIES is kept once.
            it[PreferencesRepository.PreferencesKeys.APP_HOME_DASHBOARD_SHELVES] = "RECENT_MOVIES,NO_SUCH_SHELF,RECENT_MOVIES"
        }
        assertEquals(mapOf(3L to 60, 4L to -30), repository.epgTimeShiftByProvider.first())
        assertEquals(60, repository.getEpgTimeShiftMinutes(3).first())
        // Provider 5 is not listed, so getEpgTimeShiftMinutes reads a 0-minute shift while
        // getEpgTimeShiftForProvider emits null, which keeps "unset" apart from zero.
        assertEquals(0, repository.getEpgTimeShiftMinutes(5).first())
        assertNull(repository.getEpgTimeShiftForProvider(5).first())
        assertEquals(listOf(AppHomeDashboardShelf.RECENT_MOVIES), repository.appHomeDashboardShelves.first())
    }

    @Test
    fun aCorruptFileIsSnapshottedAndReplacedWithDefaults() = runTest {
        // The file is written before the repository exists, so the repository's first read meets
        // content that is not a preferences file.
        val file = context.preferencesDataStoreFile("user_preferences")
        file.parentFile?.mkdirs()
        file.writeText("not a preferences file")

        val repository = repository()
        // The read still yields the default theme, because recovery replaced the file rather than
        // failing the Flow.
        assertEquals(AppTheme.CLASSIC_BLUE, repository.appTheme.first())
        assertTrue(recovery.lastRecoveryTimestamp() > 0L)
        val recoveryDirectory = File(context.filesDir, "preference-recovery")
        // The corrupt bytes are kept unchanged in exactly one user_preferences.corrupt-… snapshot
        // under files/preference-recovery, next to a user_preferences.recovery marker that begins
        // with timestamp=.
        val snapshots = recoveryDirectory.listFiles { _, name -> name.startsWith("user_preferences.corrupt-") }.orEmpty()
        assertEquals(1, snapshots.size)
        assertEquals("not a preferences file", snapshots.single().readText())
        assertTrue(File(recoveryDirectory, "user_preferences.recovery").readText().startsWith("timestamp="))

        // Writes after recovery go to the fresh file and read back normally.
        repository.setAppTheme(AppTheme.M3_PURPLE)
        assertEquals(AppTheme.M3_PURPLE, repository.appTheme.first())
    }
}
