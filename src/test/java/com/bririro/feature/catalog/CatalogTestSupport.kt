/*
 * Gives catalog tests the app's real startup state and a way to wait on a StateFlow. CatalogApp
 * awaits the database from the startup coordinator, inserts one active provider, and hands
 * ViewModels out of a launched MainActivity. awaitState advances the main looper between reads so
 * that flows collected on it can emit.
 */
package com.bririro.feature.catalog

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ProviderType
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The app as it starts, with one active provider: its database, and ViewModels made by the
 * activity's Hilt factory over the real repositories.
 */
internal class CatalogApp(layout: CatalogLayout = CatalogLayout.UNKNOWN) {
    val app = ApplicationProvider.getApplicationContext<BririRoApp>()
    val db: BririRoDatabase = runBlocking { app.databaseStartupCoordinator.awaitReady() }
    /**
     * Declared after db so that the database is ready before the provider row goes in. The id
     * returned by the insert is the providerId that every test passes on.
     */
    val providerId: Long = runBlocking {
        db.providerDao().insert(ProviderEntity(name = "Demo", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/list.m3u", isActive = true, catalogLayout = layout))
    }

    /**
     * The ViewModel is scoped to the launched activity, and use closes the scenario when block
     * returns, so block must finish all of its checks before then.
     */
    fun <T> withViewModel(type: Class<out ViewModel>, block: (ViewModel) -> T): T =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var viewModel: ViewModel
            scenario.onActivity { viewModel = ViewModelProvider(it)[type] }
            block(viewModel)
        }
}

/**
 * Each pass idles the main looper for 50 ms, reads the value and returns it if it matches. The
 * deadline is checked only after a miss, so a match is never lost to timing. Past 10 s it throws
 * with the last value seen.
 */
internal fun <T> awaitState(state: StateFlow<T>, predicate: (T) -> Boolean): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        val value = state.value
        if (predicate(value)) return value
        check(System.currentTimeMillis() < deadline) { "State never matched: $value" }
        Thread.sleep(10)
    }
}
