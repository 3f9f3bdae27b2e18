/*
 * Shows a dialog for planning a multi-view split screen, with either a single row of two slots or
 * a two-by-two grid, filled from the slot list that MultiViewViewModel exposes. When a channel is
 * passed in and is not already in any slot, the dialog is in assignment mode: clicking a card
 * places that channel into the card's slot, and the clear-all and launch buttons are hidden. In
 * every other case, clicking a filled card removes its channel, and the footer offers clear-all,
 * cancel and launch. Each slot card chooses its accent colour and text from two inputs: whether it
 * is filled and whether it is assignable.
 */
package com.bririro.feature.playback.multiview

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.components.shell.AppMessageState
import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.design.FocusSpec
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Channel
import com.bririro.feature.playback.R
import kotlinx.coroutines.delay

/**
 * A null channel means the dialog is only reviewing the slots already planned. onLaunch is
 * reachable only from the footer launch button, and that button is enabled only while at least one
 * slot holds a channel.
 */
@Composable
fun MultiViewPlannerDialog(
    channel: Channel? = null,
    onDismiss: () -> Unit,
    onLaunch: () -> Unit,
    viewModel: MultiViewViewModel = hiltViewModel()
) {
    // Both flows are collected with lifecycle awareness, so the dialog recomposes whenever the
    // layout flag or the slot contents change.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val slots by viewModel.slotsFlow.collectAsStateWithLifecycle()
    val centeredTwoSlotLayout = uiState.centerTwoSlotLayout
    val hasPlanningChannel = channel != null
    val hasFilledSlot = slots.any { it != null }
    // Channels are matched by id, not by equality. If the channel is null this is false, so review
    // mode always falls through to the filled or empty subtitle.
    val targetsExistingPlayer = hasPlanningChannel && slots.any { it?.id == channel?.id }
    // The requester is attached only to the top-left card (slot 0), whether or not that slot is
    // filled.
    val firstFilledSlotFocus = remember { FocusRequester() }

    // Keyed on Unit, so this runs once when the dialog enters composition. The 150 ms delay gives
    // the card time to attach its focusRequester. runCatching absorbs the exception requestFocus
    // throws if the requester is still not attached.
    LaunchedEffect(Unit) {
        delay(150)
        runCatching { firstFilledSlotFocus.requestFocus() }
    }
    // Keep the slot state consistent with the centered two-slot layout.
    LaunchedEffect(centeredTwoSlotLayout) {
        // Re-keyed on the flag, so the view model is asked to normalise each time the centered
        // layout is switched on, not only on first show.
        if (centeredTwoSlotLayout) viewModel.normalizeCenteredTwoSlotLayoutIfNeeded()
    }

    // Branch order matters. Assignment mode comes first, then a channel that is already placed,
    // then any filled slot, then the empty state. For example, a channel already in slot 2
    // produces the "added" text even though slots are filled.
    val supportingText = when {
        // The non-null assertion holds because hasPlanningChannel was checked in the same
        // condition.
        hasPlanningChannel && !targetsExistingPlayer -> stringResource(R.string.multiview_planner_pick_slot, channel!!.name)
        targetsExistingPlayer -> stringResource(R.string.multiview_planner_added, channel!!.name)
        hasFilledSlot -> stringResource(R.string.multiview_planner_ready_subtitle)
        else -> stringResource(R.string.multiview_planner_empty)
    }

    PremiumDialog(
        title = stringResource(R.string.multiview_planner_title),
        subtitle = supportingText,
        onDismiss = onDismiss,
        widthFraction = 0.58f,
        content = {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatusPill(
                    label = stringResource(R.string.multiview_policy_balanced),
                    containerColor = AppColors.brandMuted
                )
                // The count shown here is the number of non-null slots. For example, slots [A,
                // null, B, null] show 2.
                StatusPill(
                    label = stringResource(
                        R.string.multiview_policy_summary,
                        stringResource(R.string.multiview_policy_auto),
                        slots.count { it != null }
                    ),
                    containerColor = AppColors.surfaceEmphasis
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The centered layout shows only slots 0 and 1, so anything held in slots 2 and 3
                // is not rendered here. The normal layout is a two-by-two grid over slots 0
                // through 3.
                val plannerRows = if (centeredTwoSlotLayout) {
                    listOf(listOf(0, 1))
                } else {
                    listOf(listOf(0, 1), listOf(2, 3))
                }
                // rowIndex and columnIndex are positions in the grid, while slotIndex is the value
                // passed to the view model. Only the grid position (0, 0) receives the initial
                // focus.
                plannerRows.forEachIndexed { rowIndex, rowSlots ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // getOrNull turns a slot list shorter than the grid into empty cards
                        // instead of an index error.
                        rowSlots.forEachIndexed { columnIndex, slotIndex ->
                            val slot = slots.getOrNull(slotIndex)
                            // Allow planner assignment only when the channel is known and not yet added anywhere.
                            val isAssignable = hasPlanningChannel && !targetsExistingPlayer
                            // weight(1f) on every card splits the row equally. The card then
                            // applies a 16:9 aspect ratio on top of that width.
                            val focusModifier = if (rowIndex == 0 && columnIndex == 0) {
                                Modifier
                                    .weight(1f)
                                    .focusRequester(firstFilledSlotFocus)
                            } else {
                                Modifier.weight(1f)
                            }
                            MultiViewSlotCard(
                                index = slotIndex,
                                channel = slot,
                                isAssignable = isAssignable,
                                modifier = focusModifier,
                                onPrimaryAction = {
                                    if (channel == null) return@MultiViewSlotCard
                                    if (hasPlanningChannel && !targetsExistingPlayer) {
                                        // The channel passed here is the outer dialog parameter,
                                        // already null-checked just above, so the slot gets the
                                        // planning channel.
                                        viewModel.assignChannelToSlot(slotIndex, channel)
                                    }
                                },
                                onClearSlot = { viewModel.clearSlot(slotIndex) }
                            )
                        }
                    }
                }
            }
            if (!hasPlanningChannel && !hasFilledSlot) {
                AppMessageState(
                    title = stringResource(R.string.multiview_empty_slot),
                    description = stringResource(R.string.multiview_planner_empty)
                )
            }
        },
        footer = {
            if (!(hasPlanningChannel && !targetsExistingPlayer)) {
                PremiumDialogFooterButton(
                    text = stringResource(R.string.multiview_planner_clear),
                    onClick = {
                        viewModel.clearAll()
                        onDismiss()
                    },
                    isDestructive = true
                )
            }
            PremiumDialogFooterButton(
                text = if (hasPlanningChannel && !targetsExistingPlayer) {
                    stringResource(R.string.settings_cancel)
                } else {
                    stringResource(R.string.category_options_cancel)
                },
                onClick = onDismiss
            )
            if (!(hasPlanningChannel && !targetsExistingPlayer)) {
                // The launch button stays visible while disabled, with its own label, so an empty
                // plan still shows a launch option that cannot be pressed.
                PremiumDialogFooterButton(
                    text = if (hasFilledSlot) {
                        stringResource(R.string.multiview_planner_launch)
                    } else {
                        stringResource(R.string.multiview_planner_launch_disabled)
                    },
                    onClick = onLaunch,
                    enabled = hasFilledSlot,
                    isPrimary = true
                )
            }
        }
    )
}

/**
 * Renders one 16:9 slot card. A click assigns when the card is assignable and clears the slot
 * otherwise, so onPrimaryAction and onClearSlot are never both invoked for the same click.
 */
@Composable
private fun MultiViewSlotCard(
    index: Int,
    channel: Channel?,
    isAssignable: Boolean,
    modifier: Modifier = Modifier,
    onPrimaryAction: () -> Unit,
    onClearSlot: () -> Unit
) {
    val isEmpty = channel == null
    // Accent colours by case: assignable and filled (replacing a channel) gives warning,
    // assignable and empty gives success, non-assignable and empty gives tertiary text colour, and
    // non-assignable and filled gives brand. The accent tints the unfocused border at 35% alpha
    // and the action label.
    val accent = when {
        isAssignable && !isEmpty -> AppColors.warning
        isAssignable -> AppColors.success
        isEmpty -> AppColors.textTertiary
        else -> AppColors.brand
    }

    TvClickableSurface(
        onClick = {
            if (isAssignable) onPrimaryAction() else onClearSlot()
        },
        modifier = modifier.aspectRatio(16f / 9f),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(18.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = AppColors.surfaceElevated,
            focusedContainerColor = AppColors.surfaceEmphasis,
            pressedContainerColor = AppColors.surfaceEmphasis
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(BorderStroke(1.dp, accent.copy(alpha = 0.35f))),
            focusedBorder = Border(BorderStroke(FocusSpec.borderWidth, AppColors.focus))
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            AppColors.surfaceElevated,
                            AppColors.surface
                        )
                    )
                )
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Empty cards centre a placeholder whose text depends only on isAssignable. Filled
            // cards pin the slot label and channel details to the top and the action text to the
            // bottom.
            if (isEmpty) {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    StatusPill(
                        label = stringResource(R.string.multiview_empty_slot),
                        containerColor = AppColors.surfaceEmphasis
                    )
                    Text(
                        text = if (isAssignable) stringResource(R.string.multiview_add_to_split) else stringResource(R.string.multiview_empty_slot),
                        style = MaterialTheme.typography.titleSmall,
                        color = AppColors.textPrimary
                    )
                    Text(
                        text = if (isAssignable) stringResource(R.string.multiview_planner_slot_hint) else stringResource(R.string.multiview_replace_empty),
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The slot label is one-based. Slot index 0 is shown as slot 1.
                        StatusPill(
                            label = stringResource(R.string.multiview_slot_label, index + 1),
                            containerColor = AppColors.brandMuted
                        )
                        Text(
                            text = channel.name,
                            style = MaterialTheme.typography.titleMedium,
                            color = AppColors.textPrimary,
                            fontWeight = FontWeight.Bold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The category line is omitted when categoryName is null, empty or
                        // whitespace only.
                        channel.categoryName?.takeIf { it.isNotBlank() }?.let {
                            Text(
                                text = it,
                                style = MaterialTheme.typography.bodySmall,
                                color = AppColors.textSecondary,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    // The label tells the user what a click on this card will do: replace the
                    // channel in assignment mode, or remove it otherwise.
                    Text(
                        text = if (isAssignable) stringResource(R.string.multiview_replace_slot) else stringResource(R.string.multiview_remove_slot),
                        style = MaterialTheme.typography.labelMedium,
                        color = accent,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
