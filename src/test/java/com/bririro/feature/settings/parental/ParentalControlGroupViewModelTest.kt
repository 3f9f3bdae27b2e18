/*
 * Checks that protecting a category goes through a PIN: the first protection sets a new PIN, and
 * any later one must enter that same PIN. It uses Robolectric with the app's real database and
 * MainActivity. It seeds one M3U provider with two categories and takes
 * ParentalControlGroupViewModel from the activity. It then waits for the view model's items and
 * drives handlePinAction, using Compose state holders for the dialog's action, visibility and
 * error. Outcomes are read straight from the category table through protectedIds, not from view
 * model state.
 */
package com.bririro.feature.settings.parental

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParentalControlGroupViewModelTest {
    /**
     * The real application; its databaseStartupCoordinator hands out the database only once
     * startup finishes, so every DAO use goes through awaitReady.
     */
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()

    @Test
    fun aNewPinLocksACategoryAndLaterChangesNeedThatPin() {
        val db = runBlocking { app.databaseStartupCoordinator.awaitReady() }
        val providerId = runBlocking {
            // insert returns the new row id, which also becomes the categories' providerId, so
            // both categories belong to this provider.
            db.providerDao().insert(ProviderEntity(name = "Home", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/list.m3u", isActive = true))
                .also { id ->
                    db.categoryDao().insertAll(listOf(
                        CategoryEntity(categoryId = 10, name = "News", providerId = id),
                        CategoryEntity(categoryId = 11, name = "Sport", providerId = id)
                    ))
                }
        }
        // use closes the scenario when the block ends, tearing down the activity even if an
        // assertion throws.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var viewModel: ParentalControlGroupViewModel
            // onActivity runs on the main thread, so the lateinit is set before load is called;
            // the view model comes from the activity's store with the app's own dependencies.
            scenario.onActivity { viewModel = ViewModelProvider(it)[ParentalControlGroupViewModel::class.java] }
            viewModel.load(providerId)
            // takeIf yields null until both categories have arrived, which keeps await polling;
            // sorting by id puts News (10) before Sport (11) for the destructuring.
            val (news, sport) = await { viewModel.items.value.takeIf { it.size == 2 } }.sortedBy { it.category.id }
            // These holders take the dialog's part: handlePinAction reads the action and writes
            // back whether the dialog stays open and what error it shows.
            val pinAction = mutableStateOf<CategoryPinAction?>(CategoryPinAction.SET_NEW)
            val showPinDialog = mutableStateOf(true)
            val pinError = mutableStateOf<String?>(null)

            // Toggling only marks News as pending; the assertion after the PIN step shows the
            // stored change happens there.
            viewModel.toggleCategoryProtection(news.category)
            runBlocking { handlePinAction(viewModel, "1234", "Incorrect PIN", pinAction, showPinDialog, pinError) }
            assertFalse(showPinDialog.value)
            assertEquals(setOf(10L), protectedIds(providerId))

            viewModel.toggleCategoryProtection(sport.category)
            pinAction.value = CategoryPinAction.VERIFY_EXISTING
            showPinDialog.value = true
            // "0000" does not match "1234", so the given error text is set, the dialog stays open
            // and Sport stays unprotected.
            runBlocking { handlePinAction(viewModel, "0000", "Incorrect PIN", pinAction, showPinDialog, pinError) }
            assertEquals("Incorrect PIN", pinError.value)
            assertTrue(showPinDialog.value)
            assertEquals(setOf(10L), protectedIds(providerId))

            // The correct PIN completes the still pending Sport toggle, giving {10, 11}.
            runBlocking { handlePinAction(viewModel, "1234", "Incorrect PIN", pinAction, showPinDialog, pinError) }
            assertEquals(setOf(10L, 11L), protectedIds(providerId))
        }
    }

    /**
     * Reads the provider's LIVE categories directly from the DAO and keeps the ids marked
     * isUserProtected.
     */
    private fun protectedIds(providerId: Long): Set<Long> = runBlocking {
        app.databaseStartupCoordinator.awaitReady().categoryDao().getByProviderAndTypeSync(providerId, ContentType.LIVE.name)
            .filter { it.isUserProtected }.map { it.categoryId }.toSet()
    }

    /**
     * Polls for up to 5 seconds. Each round advances the paused main looper by 20 ms so posted
     * work runs, then returns the first non-null read. Past the deadline it fails with "Never
     * loaded"; otherwise it sleeps 10 ms so background threads can progress.
     */
    private fun <T : Any> await(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            read()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "Never loaded" }
            Thread.sleep(10)
        }
    }
}
