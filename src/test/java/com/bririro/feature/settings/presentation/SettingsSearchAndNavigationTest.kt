/*
 * Drives the settings search actions on bare Compose state holders, and drives SettingsViewModel
 * inside a launched MainActivity under Robolectric. The search test builds the action objects on
 * mutableStateOf holders, invokes them and reads the holders back. The other two tests take the
 * view model from the activity's ViewModelProvider. The landing test then opens a fresh
 * PreferencesRepository to confirm that the new landing screen was stored.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.AppTopLevelDestination
import com.bririro.feature.catalog.awaitState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Settings search (opening it and returning to its results), the top navigation with the landing
 * screen it moves, and clearing learned playback compatibility.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsSearchAndNavigationTest {
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()

    @Test
    fun searchRemembersWhereItOpenedAndReturnsToItsResults() {
        // Sixty-five holders, each starting as false, fill the dialog state's vararg constructor;
        // of these, the test only sets and reads showRecordingBrowserDialog.
        val states = List(65) { mutableStateOf<Any?>(false) }
        val dialogState = SettingsScreenDialogState(*states.toTypedArray())
        // The dialog is open before search starts, so the assertion below can show that opening
        // search closes it.
        dialogState.showRecordingBrowserDialog = true
        val originCategory = mutableIntStateOf(0)
        val originPage = mutableStateOf<String?>(null)
        val originPane = mutableStateOf<SettingsCompactPane?>(null)
        val returnResultId = mutableStateOf<String?>("playback.incognito")
        val searchVisible = mutableStateOf(false)
        // Current values go in beside the origin holders: page CONTROLS and pane CONTENT should
        // land in originPage and originPane, and the leftover returnResultId should be cleared. No
        // category is passed, yet originCategory must end at PLAYBACK's ordinal, so the action
        // works it out from its other arguments.
        OpenSettingsSearchAction(
            dialogState, originCategory, mutableStateOf(SettingsPage.CONTROLS), originPage,
            mutableStateOf(SettingsCompactPane.CONTENT), originPane, mutableStateOf(true), mutableStateOf(true),
            returnResultId, searchVisible
        )()
        assertEquals(SettingsCategory.PLAYBACK.ordinal, originCategory.intValue)
        assertEquals("CONTROLS", originPage.value)
        assertEquals(SettingsCompactPane.CONTENT, originPane.value)
        assertNull(returnResultId.value)
        assertTrue(searchVisible.value && !dialogState.showRecordingBrowserDialog)

        // single() fails unless the query matches exactly one entry; labels are resolved through
        // the app's string resources, so the match runs on the displayed text.
        val entry = searchSettings("incognito") { app.getString(it) }.single()
        val destination = mutableStateOf<SettingsSearchTarget?>(SettingsSearchTarget(entry.category, entry.page, entry.id, 1))
        searchVisible.value = false
        // Returning must both drop the pending destination and reopen search.
        ReturnToSearchResultsAction(destination, searchVisible)()
        assertNull(destination.value)
        assertTrue(searchVisible.value)
    }

    @Test
    fun hidingTheLandingScreenMovesTheLandingToTheFirstShownScreen() {
        withViewModel { viewModel ->
            runBlocking {
                // The list passed leaves out SETTINGS, yet the expected state lists it last. The
                // landing moves to LIVE_TV, the first screen given.
                viewModel.setAppTopLevelDestinations(listOf(AppTopLevelDestination.LIVE_TV, AppTopLevelDestination.MOVIES))
            }
            val state = awaitState(viewModel.uiState) { it.appLandingDestination == AppLandingDestination.LIVE_TV }
            assertEquals("The app now opens on Live TV", state.successMessage)
            assertEquals(
                listOf(AppTopLevelDestination.LIVE_TV, AppTopLevelDestination.MOVIES, AppTopLevelDestination.SETTINGS),
                state.appTopLevelDestinations
            )
        }
        val stored = PreferencesRepository(app, PreferencesCorruptionRecovery(app))
        assertEquals(AppLandingDestination.LIVE_TV, runBlocking { stored.appLandingDestination.first() })
    }

    @Test
    fun clearingLearnedCompatibilitySaysSo() {
        withViewModel { viewModel ->
            SettingsClearLearnedPlaybackCompatibilityFunction(viewModel)()
            assertEquals("Learned playback compatibility cleared", viewModel.uiState.value.successMessage)
        }
    }

    /**
     * Each call launches its own MainActivity and closes it when block returns; the view model is
     * captured inside onActivity, and block then runs on the test thread.
     */
    private fun withViewModel(block: (SettingsViewModel) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var viewModel: SettingsViewModel
            scenario.onActivity { viewModel = ViewModelProvider(it)[SettingsViewModel::class.java] }
            block(viewModel)
        }
    }
}
