package com.bririro.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.app.navigation.AppNavigationCoordinator
import com.bririro.app.navigation.BririRoNavHost
import com.bririro.app.navigation.ExternalNavigationRequestParser
import com.bririro.app.settings.AppSettingsBackupFileAdapter
import com.bririro.core.ui.theme.BririRoTheme
import com.bririro.domain.model.ProviderStatus
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.feature.playback.cast.CastManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The app's only screen host: the navigation shell in the app theme. Intents from outside (a
 * launcher search, an app link, an opened playlist or backup) become navigation requests, both when
 * they start the activity and when they reach it while it runs.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var preferencesRepository: PreferencesRepository

    @Inject
    lateinit var providerRepository: ProviderRepository

    @Inject
    lateinit var appStartupCoordinator: AppStartupCoordinator

    @Inject
    lateinit var castManager: CastManager

    @Inject
    lateinit var databaseStartupCoordinator: DatabaseStartupCoordinator

    @Inject
    lateinit var externalNavigationRequestParser: ExternalNavigationRequestParser

    @Inject
    lateinit var settingsBackupFileAdapter: AppSettingsBackupFileAdapter

    private val navigationCoordinator: AppNavigationCoordinator by viewModels()

    /**
     * True once the database is open and the active provider, if any, is past its first sync; the
     * welcome screen shows that sync's progress and leaves for the landing destination only then.
     */
    private val startupReady = MutableStateFlow(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            try {
                databaseStartupCoordinator.awaitReady().providerDao().getActive().collect { provider ->
                    // A first sync has ended once it set lastSyncedAt, or a partial or failed sync set the status.
                    startupReady.value = provider == null || provider.lastSyncedAt > 0L || provider.status != ProviderStatus.ACTIVE
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Log.e(TAG, "The database could not be opened", error)
                startupReady.value = true
            }
        }
        appStartupCoordinator.onMainActivityCreated()
        // A recreated activity already carried out the intent that started it.
        if (savedInstanceState == null) {
            handleExternalIntent(intent)
        }
        setContent {
            val ready by startupReady.collectAsStateWithLifecycle()
            BririRoTheme {
                BririRoNavHost(
                    startupReady = ready,
                    coordinator = navigationCoordinator,
                    settingsBackupFiles = settingsBackupFileAdapter
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        castManager.attach()
    }

    override fun onStop() {
        castManager.release()
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleExternalIntent(intent)
    }

    private fun handleExternalIntent(intent: Intent?) {
        val request = externalNavigationRequestParser.parse(intent) ?: return
        navigationCoordinator.onExternalNavigationRequest(request)
    }

    private companion object {
        const val TAG = "MainActivity"
    }
}
