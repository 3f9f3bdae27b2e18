/*
 * Exposes the Trakt account state, feature toggles and the outcome of account actions as state
 * flows for a settings screen. Account actions (load, connect, cancel, disconnect, profile
 * refresh, history sync, favorite import) all go through perform, which runs one at a time and
 * tracks busy and failure flags around it. Connecting, disconnecting and syncing first clear
 * earlier results so stale outcomes are not shown. Preference toggles bypass perform and write
 * directly.
 */
package com.bririro.feature.settings.presentation

import android.content.ActivityNotFoundException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.domain.trakt.TraktAccount
import dagger.hilt.android.lifecycle.HiltViewModel
import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktFavoriteImportResult
import com.bririro.domain.trakt.TraktFavoriteImporter
import com.bririro.domain.trakt.TraktFeaturePreferences
import com.bririro.domain.trakt.TraktHistorySync
import com.bririro.domain.trakt.TraktHistorySyncResult
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TraktSettingsViewModel @Inject constructor(
    private val account: TraktAccount,
    private val historySync: TraktHistorySync,
    private val preferences: TraktFeaturePreferences,
    private val favoriteImporter: TraktFavoriteImporter
) : ViewModel() {
    val state: StateFlow<TraktAccountState> = account.state
    /**
     * Collected eagerly with an initial value of true, so readers see true until the stored
     * preference first emits.
     */
    val scrobblingEnabled: StateFlow<Boolean> =
        preferences.scrobblingEnabled.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    val historySyncEnabled: StateFlow<Boolean> =
        preferences.historySyncEnabled.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    private val mutableBusy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = mutableBusy.asStateFlow()
    private val mutableFailed = MutableStateFlow(false)
    val failed: StateFlow<Boolean> = mutableFailed.asStateFlow()
    private val mutableBrowserUnavailable = MutableStateFlow(false)
    val browserUnavailable: StateFlow<Boolean> = mutableBrowserUnavailable.asStateFlow()
    private val mutableSyncResult = MutableStateFlow<TraktHistorySyncResult?>(null)
    val syncResult: StateFlow<TraktHistorySyncResult?> = mutableSyncResult.asStateFlow()
    private val mutableFavoriteImportResult = MutableStateFlow<TraktFavoriteImportResult?>(null)
    val favoriteImportResult: StateFlow<TraktFavoriteImportResult?> =
        mutableFavoriteImportResult.asStateFlow()

    init {
        // Runs at construction and holds busy, so other actions requested before loading finishes
        // are dropped.
        perform { account.load() }
    }

    fun connect(openBrowser: (String) -> Unit) = perform {
        mutableSyncResult.value = null
        mutableFavoriteImportResult.value = null
        val url = account.beginSignIn()
        // If opening the URL throws, the sign-in begun above is cancelled. A missing browser sets
        // browserUnavailable; any other exception is rethrown so perform marks the action failed.
        try {
            openBrowser(url)
        } catch (exception: Exception) {
            // The sign-in cannot continue without a browser, so abandon it.
            account.cancelSignIn()
            if (exception is ActivityNotFoundException) {
                mutableBrowserUnavailable.value = true
            } else {
                throw exception
            }
        }
    }
    fun cancel() = perform { account.cancelSignIn() }
    fun disconnect() = perform {
        mutableSyncResult.value = null
        mutableFavoriteImportResult.value = null
        account.disconnect()
    }
    fun profile() = perform { account.refreshProfile() }
    /**
     * Not routed through perform, so toggling works while an action is busy and never sets the
     * failure flag.
     */
    fun setScrobblingEnabled(enabled: Boolean) {
        viewModelScope.launch { preferences.setScrobblingEnabled(enabled) }
    }

    fun setHistorySyncEnabled(enabled: Boolean) {
        viewModelScope.launch { preferences.setHistorySyncEnabled(enabled) }
    }

    fun syncHistory() = perform {
        mutableSyncResult.value = null
        // Reads the stored preference at call time. When sync is disabled, historySync is not
        // called and the result stays null.
        if (preferences.historySyncEnabled.first()) {
            mutableSyncResult.value = historySync.sync()
        }
    }
    fun importFavorites() = perform {
        mutableFavoriteImportResult.value = favoriteImporter.importToLocal()
    }

    // Runs one account action at a time; ignored while another is in progress.
    private fun perform(action: suspend () -> Unit) {
        // Busy is checked and set before launching, so a second call made before the first
        // coroutine starts is rejected.
        if (mutableBusy.value) return
        mutableBusy.value = true
        // Flags from the previous action are reset for each accepted action, so they describe only
        // the latest one.
        mutableFailed.value = false
        mutableBrowserUnavailable.value = false
        viewModelScope.launch {
            try {
                action()
            } catch (exception: Exception) {
                // Cancellation, such as when viewModelScope is cleared, is rethrown instead of
                // being reported as a failure.
                if (exception is CancellationException) throw exception
                mutableFailed.value = true
            } finally {
                // Cleared on success, failure and cancellation alike, so later actions are
                // accepted again.
                mutableBusy.value = false
            }
        }
    }
}
