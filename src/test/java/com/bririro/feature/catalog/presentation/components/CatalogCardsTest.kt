/*
 * Draws two MovieCards and one EpisodeItem in the app theme inside a bare ComponentActivity, then
 * checks what each card shows and that a click reaches the unlocked card's handler. The empty
 * compose rule launches no activity of its own, so the test starts one and sets its content
 * itself, and the rule then finds that content.
 */
package com.bririro.feature.catalog.presentation.components

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.core.ui.theme.BririRoTheme
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.series.EpisodeItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The catalog's cards draw the first commit's poster and episode cards. */
@RunWith(RobolectricTestRunner::class)
class CatalogCardsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun movieCardDrawsItsPosterAndEpisodeItemItsRowCard() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Robolectric can only launch an activity that its package manager knows about, so
        // ComponentActivity is registered here before the scenario starts.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        var opened = 0
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity ->
            activity.setContent {
                BririRoTheme {
                    Column {
                        MovieCard(Movie(id = 1, name = "Northern Lines", year = "2021", posterUrl = "http://127.0.0.1:1/n.jpg"), onClick = { opened++ })
                        // Locked card: the check below expects its title "Hidden Film" to be
                        // missing from the tree.
                        MovieCard(Movie(id = 2, name = "Hidden Film", year = "2020"), onClick = {}, isLocked = true)
                        EpisodeItem(
                            Episode(title = "Pilot", episodeNumber = 2, plot = "It starts."), null, null,
                            onClick = {}, onCopyUrl = {}, onDownload = null, onCast = null
                        )
                    }
                }
            }
        }
        // The poster is found by a content description equal to the movie's name.
        compose.onNodeWithContentDescription("Northern Lines").assertExists()
        // Clicking the year text must reach the card's onClick: opened goes from 0 to 1.
        compose.onNodeWithText("2021").performClick()
        assertEquals(1, opened)
        compose.onNodeWithText("Hidden Film").assertDoesNotExist()
        // An episodeNumber of 2 is expected to appear as the text "Episode 2", next to the plot
        // text.
        compose.onNodeWithText("Episode 2").assertExists()
        compose.onNodeWithText("It starts.").assertExists()
    }
}
