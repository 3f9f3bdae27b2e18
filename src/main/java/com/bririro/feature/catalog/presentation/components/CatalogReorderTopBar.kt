/*
 * Shows the top bar for the catalog's reorder mode: a rounded, elevated card with a faint
 * primary-tinted gradient, a title naming the category, an optional subtitle, and cancel and save
 * buttons. The visible flag drives an AnimatedVisibility that slides the bar down from above and
 * back up again, unless reduced motion is enabled, in which case it appears and disappears at
 * once. The bar keeps no state of its own; the caller decides visibility and text, and button
 * presses are only forwarded through onCancel and onSave.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import com.bririro.core.ui.accessibility.rememberReducedMotionEnabled
import com.bririro.core.ui.design.FocusSpec
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.textPrimary
import com.bririro.core.ui.theme.textSecondary
import com.bririro.feature.catalog.R

/**
 * To hide the bar, callers should keep calling this with visible set to false rather than dropping
 * it from composition, otherwise the exit slide never gets to run.
 */
@Composable
fun ReorderTopBar(
    categoryName: String,
    onSave: () -> Unit,
    onCancel: () -> Unit,
    visible: Boolean = true,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
) {
    // Both transitions are chosen from this one setting, so entering and leaving always follow the
    // same motion preference.
    val reducedMotion = rememberReducedMotionEnabled()
    val enter = if (reducedMotion) {
        EnterTransition.None
    } else {
        // The offset lambda receives the bar's full height, so negating it starts the slide
        // exactly one bar height above its resting place; a 90 px tall bar enters from y = -90.
        slideInVertically(initialOffsetY = { -it })
    }
    val exit = if (reducedMotion) {
        ExitTransition.None
    } else {
        slideOutVertically(targetOffsetY = { -it })
    }
    // The caller's modifier, full width and the 20 dp bottom gap are applied to the animated
    // container, not to the card inside it.
    androidx.compose.animation.AnimatedVisibility(
        visible = visible,
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 20.dp),
        enter = enter,
        exit = exit,
    ) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            colors = androidx.tv.material3.SurfaceDefaults.colors(containerColor = surfaceElevated),
        ) {
            // The gradient fades from primary at 8% alpha on the left edge to transparent on the
            // right, and it is drawn before the padding so it covers the whole row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                primary.copy(alpha = 0.08f),
                                Color.Transparent,
                            ),
                        ),
                    )
                    .padding(horizontal = 24.dp, vertical = 18.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With weight 1f, the text column gets only the width left over after the buttons
                // are measured, so a long category name wraps instead of pushing the buttons out
                // of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The category name is inserted into a formatted string resource, so its
                    // placement can differ by locale.
                    Text(
                        text = stringResource(R.string.label_reordering, categoryName),
                        style = MaterialTheme.typography.titleLarge,
                        color = textPrimary,
                    )
                    // A null or blank subtitle adds nothing, so no empty second line appears under
                    // the title.
                    if (!subtitle.isNullOrBlank()) {
                        Text(
                            text = subtitle,
                            style = MaterialTheme.typography.bodySmall,
                            color = textSecondary,
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // Cancel uses neutral surface colors and places no visual emphasis on itself;
                    // its focus border and 1.06 focus scale match those of the save button, so
                    // focus looks the same on both.
                    TvButton(
                        onClick = onCancel,
                        colors = ButtonDefaults.colors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant,
                            contentColor = onSurface,
                            focusedContainerColor = MaterialTheme.colorScheme.surface,
                            focusedContentColor = onSurface,
                        ),
                        border = ButtonDefaults.border(focusedBorder = Border(androidx.compose.foundation.BorderStroke(FocusSpec.borderWidth, focusBorder))),
                        scale = ButtonDefaults.scale(focusedScale = 1.06f),
                        content = `ComposableSingletons$CatalogReorderTopBarKt`.`getLambda$_172068329$catalog_release`(),
                    )
                    // Save is filled with the primary color and drops to 88% alpha when focused,
                    // keeping white content in both states.
                    TvButton(
                        onClick = onSave,
                        colors = ButtonDefaults.colors(
                            containerColor = primary,
                            contentColor = Color.White,
                            focusedContainerColor = primary.copy(alpha = 0.88f),
                            focusedContentColor = Color.White,
                        ),
                        border = ButtonDefaults.border(focusedBorder = Border(androidx.compose.foundation.BorderStroke(FocusSpec.borderWidth, focusBorder))),
                        scale = ButtonDefaults.scale(focusedScale = 1.06f),
                        content = `ComposableSingletons$CatalogReorderTopBarKt`.`getLambda$_262135296$catalog_release`(),
                    )
                }
            }
        }
    }
}
