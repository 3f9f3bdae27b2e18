/*
 * Renders a TV settings card for one provider's EPG sources. It shows a title, an optional
 * match-coverage line, the assigned sources in priority order with move and remove actions, and a
 * chip for each unassigned source so it can be added. ProviderEpgAssignmentsCard lays out the card
 * and hands each assignment to ProviderEpgAssignmentRow, which builds its move buttons through
 * ProviderEpgAssignmentButton. Nothing here holds state: every action goes up to the caller's
 * callbacks as a source id, so the caller must update the lists and priorities before any change
 * appears. Row order comes from sorting by priority on each composition, not from the order of the
 * passed list.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.errorColor
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.domain.model.EpgResolutionSummary
import com.bririro.domain.model.EpgSource
import com.bririro.domain.model.ProviderEpgSourceAssignment
import com.bririro.feature.settings.R

/**
 * Stateless card for one provider. onMoveUp, onMoveDown and onRemove receive the assignment's
 * epgSourceId, and onAssign receives the unassigned source's id. A null summary hides the coverage
 * line, and an empty assignments list shows a placeholder text instead of rows.
 */
@Composable
fun ProviderEpgAssignmentsCard(
    providerName: String,
    assignments: List<ProviderEpgSourceAssignment>,
    summary: EpgResolutionSummary?,
    unassignedSources: List<EpgSource>,
    onMoveUp: (Long) -> Unit,
    onMoveDown: (Long) -> Unit,
    onRemove: (Long) -> Unit,
    onAssign: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so its size or padding constraints apply
    // before the full width and the rounded elevated background.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(surfaceElevated, RoundedCornerShape(12.dp))
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                providerName,
                style = MaterialTheme.typography.titleSmall,
                color = onSurface
            )
            summary?.let {
                // Only non-zero match categories are listed after the overall coverage line
                val coveredChannels = (it.totalChannels - it.unresolvedChannels).coerceAtLeast(0)
                // Builds localized fragments and joins them with a bullet into one text. For
                // example, 45 of 50 covered, 40 exact matches and 5 unresolved gives three
                // fragments, while every category with a count of zero adds nothing.
                val details = buildList {
                    add(stringResource(R.string.settings_epg_matches_summary, coveredChannels, it.totalChannels))
                    if (it.exactIdMatches > 0) add(stringResource(R.string.settings_epg_matches_exact, it.exactIdMatches))
                    if (it.normalizedNameMatches > 0) add(stringResource(R.string.settings_epg_matches_name, it.normalizedNameMatches))
                    if (it.providerNativeMatches > 0) add(stringResource(R.string.settings_epg_matches_provider, it.providerNativeMatches))
                    if (it.manualMatches > 0) add(stringResource(R.string.settings_epg_matches_manual, it.manualMatches))
                    if (it.unresolvedChannels > 0) add(stringResource(R.string.settings_epg_matches_unresolved, it.unresolvedChannels))
                    if (it.lowConfidenceChannels > 0) add(stringResource(R.string.settings_epg_matches_weak, it.lowConfidenceChannels))
                    if (it.rematchCandidateChannels > 0) add(stringResource(R.string.settings_epg_matches_review, it.rematchCandidateChannels))
                }.joinToString(" • ")
                Text(
                    details,
                    style = MaterialTheme.typography.bodySmall,
                    color = onSurfaceDim
                )
            }

            // With no assignments there are no rows to reorder, so only a hint is shown; the
            // unassigned chips below can still be offered.
            if (assignments.isEmpty()) {
                Text(
                    stringResource(R.string.settings_epg_no_sources_assigned),
                    style = MaterialTheme.typography.bodySmall,
                    color = onSurfaceDim
                )
            } else {
                // The index comes from the sorted list, so move up is disabled on the
                // lowest-priority-value row and move down on the highest. sortedBy is stable, so
                // equal priorities keep their incoming order. Comparing with lastIndex of the
                // unsorted list still matches, because sorting keeps the size.
                assignments.sortedBy { it.priority }.forEachIndexed { index, assignment ->
                    ProviderEpgAssignmentRow(
                        assignment = assignment,
                        canMoveUp = index > 0,
                        canMoveDown = index < assignments.lastIndex,
                        onMoveUp = { onMoveUp(assignment.epgSourceId) },
                        onMoveDown = { onMoveDown(assignment.epgSourceId) },
                        onRemove = { onRemove(assignment.epgSourceId) }
                    )
                }
            }

            // FlowRow wraps the chips onto more lines when they don't fit the card width. The
            // whole row is skipped when every source is already assigned.
            if (unassignedSources.isNotEmpty()) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    unassignedSources.forEach { source ->
                        val chipShape = RoundedCornerShape(8.dp)
                        // focusedScale of 1f keeps the chip from growing on focus. Focus shows
                        // instead through the container alpha rising from 0.12 to 0.25 of the
                        // primary color.
                        TvClickableSurface(
                            onClick = { onAssign(source.id) },
                            shape = ClickableSurfaceDefaults.shape(chipShape),
                            colors = ClickableSurfaceDefaults.colors(
                                containerColor = primary.copy(alpha = 0.12f),
                                focusedContainerColor = primary.copy(alpha = 0.25f)
                            ),
                            border = epgActionBorder(chipShape),
                            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
                        ) {
                            Text(
                                "+ ${source.name}",
                                style = MaterialTheme.typography.labelSmall,
                                color = primary,
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One line per assignment: a localized label with the source name and its priority, two move
 * buttons enabled by the caller's flags, and a remove button that is always enabled.
 */
@Composable
private fun ProviderEpgAssignmentRow(
    assignment: ProviderEpgSourceAssignment,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all leftover width, which pushes the action buttons to the
        // right edge and lets long source names take the squeeze instead of the buttons.
        Text(
            stringResource(
                R.string.settings_epg_assignment_priority,
                assignment.epgSourceName,
                assignment.priority
            ),
            style = MaterialTheme.typography.bodySmall,
            color = onSurface,
            modifier = Modifier.weight(1f)
        )
        // One shape is shared by the move buttons, the remove button and their borders so all
        // three actions look alike.
        val actionShape = RoundedCornerShape(6.dp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ProviderEpgAssignmentButton(
                text = stringResource(R.string.settings_epg_move_up),
                enabled = canMoveUp,
                shape = actionShape,
                onClick = onMoveUp
            )
            ProviderEpgAssignmentButton(
                text = stringResource(R.string.settings_epg_move_down),
                enabled = canMoveDown,
                shape = actionShape,
                onClick = onMoveDown
            )
        }
        // Separates the remove action from the move pair, whose own spacing is set inside their
        // row.
        Spacer(Modifier.width(6.dp))
        // Error-tinted so removal stands apart from reordering. The container alpha goes from 0.12
        // to 0.25 on focus, and size stays fixed through focusedScale 1f.
        TvClickableSurface(
            onClick = onRemove,
            shape = ClickableSurfaceDefaults.shape(actionShape),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = errorColor.copy(alpha = 0.12f),
                focusedContainerColor = errorColor.copy(alpha = 0.25f)
            ),
            border = epgActionBorder(actionShape),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
        ) {
            Icon(
                Icons.Default.Clear,
                contentDescription = stringResource(R.string.settings_epg_remove_assignment),
                tint = errorColor,
                modifier = Modifier
                    .padding(4.dp)
                    .size(16.dp)
            )
        }
    }
}

/**
 * Small text button used for moving an assignment up or down. When disabled it stays visible but
 * dimmed, so the row layout keeps the same width at the first and last positions.
 */
@Composable
private fun ProviderEpgAssignmentButton(
    text: String,
    enabled: Boolean,
    shape: RoundedCornerShape,
    onClick: () -> Unit
) {
    // enabled goes both to the surface, which ignores clicks when false, and to epgActionBorder.
    // The disabled container uses the elevated color at 0.55 alpha.
    TvClickableSurface(
        onClick = onClick,
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = surfaceElevated,
            focusedContainerColor = surfaceHighlight,
            disabledContainerColor = surfaceElevated.copy(alpha = 0.55f)
        ),
        border = epgActionBorder(shape, enabled),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        Text(
            text,
            style = MaterialTheme.typography.labelSmall,
            color = onSurface,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
