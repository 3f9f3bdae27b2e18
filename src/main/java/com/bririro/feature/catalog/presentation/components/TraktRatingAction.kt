/*
 * Renders a star-rating control for an item in three forms: an icon button, a modal dialog
 * offering scores 1 through 10, and a one-line text summary. Each form takes the current rating as
 * a nullable Int, and null means no rating, which gives the outlined star, neutral colors and no
 * summary. The busy flag disables the buttons and blocks dismissal so that nothing else can be
 * chosen or closed while a change is pending. The dialog keeps no state of its own and only
 * reports a choice through onSelect or onDismiss.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text

import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.interaction.TvIconButton
import com.bririro.feature.catalog.R

/**
 * Emits nothing when visible is false. Any non-null rating, whatever its value, switches the
 * button to a filled star on the brand color.
 */
@Composable
internal fun TraktRatingActionButton(
    visible: Boolean,
    active: Boolean,
    busy: Boolean,
    rating: Int?,
    onClick: () -> Unit
) {
    if (!visible) return
    // The button can only be pressed when active and not busy. For example, active true with busy
    // true gives a disabled but still shown button.
    val enabled = active && !busy
    TvIconButton(
        onClick = onClick,
        enabled = enabled,
        colors = ButtonDefaults.colors(
            containerColor = if (rating != null) AppColors.Brand else AppColors.SurfaceEmphasis,
            contentColor = if (rating != null) Color.White else AppColors.TextSecondary
        )
    ) {
        Icon(
            imageVector = if (rating != null) Icons.Filled.Star else Icons.Outlined.StarOutline,
            contentDescription = rating?.let { stringResource(R.string.trakt_rating_current, it) }
                ?: stringResource(R.string.trakt_rating_action)
        )
    }
}

@Composable
internal fun TraktRatingDialog(
    rating: Int?,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit
) {
    // Back and outside dismiss requests are dropped while busy, which matches the disabled close
    // button below. Turning off the platform default width lets the widthIn bounds on the column
    // set the dialog size.
    Dialog(
        onDismissRequest = { if (!busy) onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            colors = SurfaceDefaults.colors(
                containerColor = AppColors.SurfaceElevated
            )
        ) {
            Column(
                modifier = Modifier
                    .widthIn(min = 320.dp, max = 520.dp)
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.trakt_rating_action),
                    color = AppColors.TextPrimary
                )
                Text(
                    text = stringResource(R.string.trakt_rating_dialog_message),
                    color = AppColors.TextSecondary
                )
                // Lays out two rows of five, where option = row * 5 + offset. Row 0 gives 1..5 and
                // row 1 gives 6..10, so row 1 with offset 3 yields 8.
                repeat(2) { row ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        (1..5).forEach { offset ->
                            val option = row * 5 + offset
                            // Only the button equal to the current rating is highlighted. A null
                            // rating, or one outside 1..10, highlights none.
                            val selected = rating == option
                            TvButton(
                                onClick = { onSelect(option) },
                                enabled = !busy,
                                colors = ButtonDefaults.colors(
                                    containerColor = if (selected) AppColors.Brand else AppColors.SurfaceEmphasis,
                                    contentColor = if (selected) Color.White else AppColors.TextPrimary
                                )
                            ) {
                                Text(option.toString())
                            }
                        }
                    }
                }
                // The current-rating line appears only when a rating exists.
                rating?.let {
                    Text(
                        text = stringResource(R.string.trakt_rating_current, it),
                        color = AppColors.TextSecondary
                    )
                }
                TvButton(
                    onClick = onDismiss,
                    enabled = !busy,
                    content = `ComposableSingletons$TraktRatingActionKt`.`getLambda$702977194$catalog_release`()
                )
            }
        }
    }
}

@Composable
internal fun TraktRatingSummary(rating: Int?) {
    // Returns early with no output when rating is null.
    val value = rating ?: return
    Text(
        text = stringResource(R.string.trakt_rating_current, value),
        color = AppColors.Brand,
        style = MaterialTheme.typography.bodyMedium
    )
}
