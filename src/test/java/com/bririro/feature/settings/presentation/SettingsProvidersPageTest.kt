/*
 * Each test inserts M3U providers through m3u and gets SettingsViewModel from MainActivity through
 * withViewModel. It calls the providers page's methods and waits with the catalog tests'
 * awaitState. Results are checked in uiState, in the combined-profile table, or in WorkManager's
 * unique work by name. The sync tests rely on work names built from a prefix and the provider id,
 * with the section appended for index work.
 */
package com.bririro.feature.settings.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.entity.SyncMetadataEntity
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.ProviderType
import com.bririro.feature.catalog.awaitState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The providers page's jobs through SettingsViewModel and the real repositories: combined M3U
 * profiles, the last sync's warnings with their retry, and deleting the active provider.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsProvidersPageTest {
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()
    private val db = runBlocking { app.databaseStartupCoordinator.awaitReady() }

    /**
     * Returns the new row id; the name also goes into the URL, and active sets isActive.
     */
    private fun m3u(name: String, active: Boolean = false) = runBlocking {
        db.providerDao().insert(ProviderEntity(name = name, type = ProviderType.M3U, serverUrl = "http://127.0.0.1/$name.m3u", isActive = active))
    }

    /**
     * Expression-bodied: the result of use is returned, and use closes the scenario after block.
     */
    private fun withViewModel(block: (SettingsViewModel) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var viewModel: SettingsViewModel
            scenario.onActivity { viewModel = ViewModelProvider(it)[SettingsViewModel::class.java] }
            block(viewModel)
        }

    @Test
    fun aCombinedProfileIsCreatedEditedActivatedAndDeleted() {
        val (a, b, c) = Triple(m3u("A", active = true), m3u("B"), m3u("C"))
        withViewModel { viewModel ->
            awaitState(viewModel.uiState) { it.availableM3uProviders.size == 3 }
            viewModel.createCombinedProfile("Both", listOf(a, b))
            val profile = awaitState(viewModel.uiState) { it.combinedProfiles.isNotEmpty() }.combinedProfiles.single()
            // Members keep the order in which they were given.
            assertEquals(listOf(a, b), profile.members.map { it.providerId })

            // Sorted by priority, so the order reflects moves rather than how members happen to be
            // stored.
            fun members() = viewModel.uiState.value.combinedProfiles.single().members.sortedBy { it.priority }
            viewModel.renameCombinedProfile(profile.id, "All three")
            viewModel.addProviderToCombinedProfile(profile.id, c)
            // The rename and the addition are issued back to back and awaited together.
            awaitState(viewModel.uiState) { it.combinedProfiles.single().let { p -> p.name == "All three" && p.members.size == 3 } }
            viewModel.removeProviderFromCombinedProfile(profile.id, a)
            viewModel.setCombinedProviderEnabled(profile.id, b, false)
            // After removing A and disabling B there are two members, with B kept but not enabled.
            awaitState(viewModel.uiState) { it.combinedProfiles.single().members.let { m -> m.size == 2 && m.none { x -> x.providerId == b && x.enabled } } }
            viewModel.moveCombinedProvider(profile.id, c, up = true)
            // Moving C up past B gives [c, b] by priority.
            awaitState(viewModel.uiState) { members().map { it.providerId } == listOf(c, b) }

            viewModel.setActiveCombinedProfile(profile.id)
            awaitState(viewModel.uiState) { it.activeLiveSource == ActiveLiveSource.CombinedM3uSource(profile.id) }
            viewModel.deleteCombinedProfile(profile.id)
            // Deleting the active profile also clears activeLiveSource.
            awaitState(viewModel.uiState) { it.combinedProfiles.isEmpty() && it.activeLiveSource == null }
        }
        assertTrue(runBlocking { db.combinedM3uDao().getProfiles().first() }.isEmpty())
    }

    @Test
    fun theLastSyncsWarningsAreShownAndTheirRetrySyncsThatSection() {
        val id = m3u("Warned", active = true)
        runBlocking {
            // A PARTIAL status with an error text shows up as that provider's warning list, with
            // one entry.
            db.syncMetadataDao().insertOrUpdate(SyncMetadataEntity(id, lastSyncStatus = "PARTIAL", lastSyncError = "EPG could not be loaded: HTTP 404"))
        }
        withViewModel { viewModel ->
            val warnings = awaitState(viewModel.uiState) { id in it.syncWarningsByProvider }.syncWarningsByProvider.getValue(id)
            assertEquals(listOf("EPG could not be loaded: HTTP 404"), warnings)
            // Retrying the EPG warning enqueues unique work named "background_epg_" plus the id,
            // checked after the activity closes.
            viewModel.retryWarningAction(id, ProviderWarningAction.EPG)
        }
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("background_epg_$id").get()
        assertEquals(1, work.size)
    }

    @Test
    fun aCustomSyncRunsOnlyTheChosenSections() {
        val id = m3u("Chosen", active = true)
        // TV maps to the LIVE index work and EPG to the background EPG work; the MOVIE index is
        // left unqueued.
        withViewModel { viewModel -> viewModel.syncProviderSections(id, setOf(ProviderSyncSelection.TV, ProviderSyncSelection.EPG)) }
        val workManager = WorkManager.getInstance(app)
        fun queued(name: String) = workManager.getWorkInfosForUniqueWork(name).get().size
        assertEquals(1, queued("xtream_index_${id}_LIVE"))
        assertEquals(1, queued("background_epg_$id"))
        assertEquals(0, queued("xtream_index_${id}_MOVIE"))
    }

    @Test
    fun deletingTheActiveProviderLeavesAnotherActive() {
        val first = m3u("First", active = true)
        val second = m3u("Second")
        withViewModel { viewModel ->
            awaitState(viewModel.uiState) { it.activeProviderId == first }
            viewModel.deleteProvider(first)
            // With First gone, Second is the only provider left and becomes the active one.
            awaitState(viewModel.uiState) { it.providers.map { p -> p.id } == listOf(second) && it.activeProviderId == second }
        }
    }

    @Test
    fun anEpgSourceThatIsNotAWebAddressIsRefused() {
        withViewModel { viewModel ->
            viewModel.addEpgSource("Broken", "not a url", null)
            // A value that is not a web address is rejected with a non-blank error.
            assertFalse(awaitState(viewModel.uiState) { it.errorMessage != null }.errorMessage.isNullOrBlank())
        }
        // The refused source never reaches the table.
        assertNull(runBlocking { db.epgSourceDao().getByUrl("not a url") })
    }
}
