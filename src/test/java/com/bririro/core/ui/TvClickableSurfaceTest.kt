/*
 * Checks that a click on TvClickableSurface reaches its onClick. A bare ComponentActivity shows a
 * counter inside the surface; the test clicks the label and expects it to change from "Clicked 0"
 * to "Clicked 1".
 */
package com.bririro.core.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.BririRoTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TvClickableSurfaceTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun clickReachesOnClickThroughTheTvSurface() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Registers ComponentActivity with the shadow package manager so ActivityScenario can
        // resolve and launch it.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity ->
            activity.setContent {
                BririRoTheme {
                    // The counter is read inside the surface's content, so a click recomposes the
                    // label, and the new text proves onClick ran.
                    var clicks by mutableIntStateOf(0)
                    TvClickableSurface(onClick = { clicks++ }) { Text("Clicked $clicks") }
                }
            }
        }
        // The empty compose rule finds this node in the activity launched above. The click lands
        // on the text node, so it has to pass through to the surrounding surface.
        compose.onNodeWithText("Clicked 0").performClick()
        compose.onNodeWithText("Clicked 1").assertExists()
    }
}
