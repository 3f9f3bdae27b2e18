/*
 * Holds each player overlay label as a composable lambda stored in a property of a nested object,
 * so each label is one shared instance. The labels typed with a BoxScope receiver draw white,
 * centered text filling the box width with vertical padding. The two RowScope labels show only
 * their string resource with default Text styling.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.bririro.feature.playback.R

// Shared label content for the buttons and surfaces of the player system overlays.
object ComposableSingletons {
    object PlayerSystemOverlaysKt {
        /**
         * Unlike the other labels, the text is a fixed literal rather than a string resource, so
         * it doesn't follow the app's locale. It has no fillMaxWidth, so the label is sized to its
         * text plus 24dp horizontal and 8dp vertical padding.
         */
        internal val backLabel: @Composable BoxScope.() -> Unit = {
            Text(
                text = "Back",
                color = Color.White,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
            )
        }
        /**
         * No color or weight is set, so this label takes the content color and font weight of the
         * row it is placed in.
         */
        internal val extendTimerLabel: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.player_timer_extend_30))
        }
        internal val disableTimerLabel: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.player_timer_disable))
        }
        /**
         * Padding is applied before fillMaxWidth, so the width fill covers the padded text, and
         * TextAlign.Center then centers the text across the whole box width.
         */
        internal val startOverLabel: @Composable BoxScope.() -> Unit = {
            Text(
                text = stringResource(R.string.player_resume_start_over),
                color = Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .fillMaxWidth()
            )
        }
        /**
         * Bold marks this choice against start over, which is regular weight. The close pair works
         * the same way, with cancel bold and confirm regular.
         */
        internal val resumeLabel: @Composable BoxScope.() -> Unit = {
            Text(
                text = stringResource(R.string.player_resume),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .fillMaxWidth()
            )
        }
        internal val cancelCloseLabel: @Composable BoxScope.() -> Unit = {
            Text(
                text = stringResource(R.string.player_close_playback_cancel),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .fillMaxWidth()
            )
        }
        internal val confirmCloseLabel: @Composable BoxScope.() -> Unit = {
            Text(
                text = stringResource(R.string.player_close_playback_confirm),
                color = Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .fillMaxWidth()
            )
        }
        /**
         * Uses 10dp vertical padding, not the 12dp of the resume and close labels. Play now is
         * bold, and the cancel auto-play label is regular weight.
         */
        internal val playNowLabel: @Composable BoxScope.() -> Unit = {
            Text(
                text = stringResource(R.string.player_auto_play_play_now),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .fillMaxWidth()
            )
        }
        internal val cancelAutoPlayLabel: @Composable BoxScope.() -> Unit = {
            Text(
                text = stringResource(R.string.player_auto_play_cancel),
                color = Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .fillMaxWidth()
            )
        }
    }
}
