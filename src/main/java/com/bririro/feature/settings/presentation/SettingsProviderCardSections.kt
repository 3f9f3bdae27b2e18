/*
 * Draws the parts of a provider settings card for TV: an M3U options panel, a sync-warnings panel
 * with retry buttons, and a row of provider action buttons. None of these composables keeps state.
 * They render the flags the caller passes and report every user action through callbacks. A shared
 * syncing flag disables the M3U refresh and warning retry surfaces while it is true. Two private
 * helpers give each retry or action button the same 6dp rounded surface, tinted colours and text
 * padding.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import androidx.compose.foundation.BorderStroke
import com.bririro.core.ui.design.FocusSpec
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.errorColor
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.onPrimary
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.secondary
import com.bririro.core.ui.theme.surface
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.domain.model.ProviderType
import com.bririro.feature.settings.R
import kotlin.collections.take
import kotlin.collections.joinToString

/**
 * Shows the VOD classification title and summary beside a Switch, with a refresh button below. The
 * Switch only reports the requested value through onToggleM3uVodClassification and never flips
 * itself, so the caller must feed the new value back as checked or the switch stays where it was.
 * toggleModifier is applied only to the Switch.
 */
@Composable
internal fun ProviderM3uOptionsPanel(
    checked: Boolean,
    syncing: Boolean,
    onToggleM3uVodClassification: (Boolean) -> Unit,
    onRefreshM3uClassification: () -> Unit,
    toggleModifier: Modifier = Modifier
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(surface, RoundedCornerShape(10.dp))
            .border(1.dp, surfaceHighlight, RoundedCornerShape(10.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column whatever width the Switch leaves, so a long summary
            // wraps instead of pushing the Switch out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = stringResource(R.string.settings_m3u_vod_classification_title),
                    color = onBackground,
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    text = stringResource(R.string.settings_m3u_vod_classification_summary),
                    color = onSurfaceDim,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Switch(
                checked = checked,
                onCheckedChange = onToggleM3uVodClassification,
                modifier = toggleModifier
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The refresh surface is disabled while syncing, and focusedScale of 1f stops it from
            // growing when focused.
            TvClickableSurface(
                onClick = onRefreshM3uClassification,
                enabled = !syncing,
                shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(6.dp)),
                colors = ClickableSurfaceDefaults.colors(
                    containerColor = primary.copy(alpha = 0.15f),
                    focusedContainerColor = primary.copy(alpha = 0.3f)
                ),
                scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
            ) {
                Text(
                    text = stringResource(R.string.settings_m3u_vod_classification_refresh),
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                    color = primary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Shows up to three warnings in one formatted line, then offers retry buttons picked by matching
 * keywords in the warning text. For example, ["EPG timeout", "Movies failed"] gives the text "EPG
 * timeout, Movies failed" plus EPG and Movies retry buttons.
 */
@Composable
internal fun ProviderSyncWarningsPanel(
    providerType: ProviderType,
    syncWarnings: List<String>,
    syncing: Boolean,
    onRetryWarningAction: (ProviderWarningAction) -> Unit
) {
    // Matching is a case-insensitive substring test over every warning, so one warning such as
    // "EPG and Series failed" sets two flags. An empty list sets all three flags to false and
    // shows no buttons, but the text line is still drawn with an empty argument.
    val hasEpgWarning = syncWarnings.any { it.contains("EPG", ignoreCase = true) }
    val hasMoviesWarning = syncWarnings.any { it.contains("Movies", ignoreCase = true) }
    val hasSeriesWarning = syncWarnings.any { it.contains("Series", ignoreCase = true) }

    // Only the first three warnings appear in the text, while the flags above scan the whole list,
    // so a retry button can appear for a warning that is not shown.
    Text(
        text = stringResource(
            R.string.settings_provider_warnings,
            syncWarnings.take(3).joinToString(", ")
        ),
        color = secondary,
        style = MaterialTheme.typography.bodySmall
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (hasEpgWarning) {
            ProviderWarningRetryButton(
                text = stringResource(R.string.settings_retry_epg),
                syncing = syncing,
                onClick = { onRetryWarningAction(ProviderWarningAction.EPG) }
            )
        }
        if (hasMoviesWarning) {
            ProviderWarningRetryButton(
                text = stringResource(R.string.settings_retry_movies),
                syncing = syncing,
                onClick = { onRetryWarningAction(ProviderWarningAction.MOVIES) }
            )
        }
        // Series retry is offered only for XTREAM_CODES providers. A series warning from any other
        // type still appears in the text but gets no button.
        if (hasSeriesWarning && providerType == ProviderType.XTREAM_CODES) {
            ProviderWarningRetryButton(
                text = stringResource(R.string.settings_retry_series),
                syncing = syncing,
                onClick = { onRetryWarningAction(ProviderWarningAction.SERIES) }
            )
        }
    }
}

/**
 * Shared by the three retry buttons; the surface is disabled while syncing, so retries cannot be
 * started during a running sync.
 */
@Composable
private fun ProviderWarningRetryButton(
    text: String,
    syncing: Boolean,
    onClick: () -> Unit
) {
    TvClickableSurface(
        onClick = onClick,
        enabled = !syncing,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(6.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = secondary.copy(alpha = 0.16f),
            focusedContainerColor = secondary.copy(alpha = 0.35f)
        )
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            color = secondary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Lays out sync or connect, edit, delete and, for connected providers, a category controls button.
 * highlightKey picks the one button that receives tutorialModifier. A null or unmatched key leaves
 * every button with a plain Modifier.
 */
@Composable
internal fun ProviderActionButtons(
    connected: Boolean,
    syncing: Boolean,
    canSync: Boolean,
    onConnect: () -> Unit,
    onRefresh: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onParentalControl: () -> Unit,
    highlightKey: String? = null,
    tutorialModifier: Modifier = Modifier
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (!connected) {
            // When not connected, the label follows canSync first and syncing second. With canSync
            // true and syncing false it reads as sync and calls onRefresh. With canSync false it
            // reads as connect and calls onConnect whatever syncing is.
            val label = when {
                canSync && syncing -> stringResource(R.string.settings_syncing_btn)
                canSync -> stringResource(R.string.settings_sync_btn)
                else -> stringResource(R.string.settings_connect)
            }
            ProviderActionButton(
                text = label,
                containerColor = primary,
                filled = true,
                onClick = if (canSync) onRefresh else onConnect,
                contentColor = onPrimary,
                modifier = if (highlightKey == "sources.sync") tutorialModifier else Modifier
            )
        } else {
            // The connected branch uses the outlined style because filled keeps its default. The
            // label shows the syncing state, but the click goes to onRefresh either way, since
            // ProviderActionButton takes no enabled flag.
            ProviderActionButton(
                text = if (syncing) stringResource(R.string.settings_syncing_btn) else stringResource(R.string.settings_sync_btn),
                containerColor = primary,
                onClick = onRefresh,
                modifier = if (highlightKey == "sources.sync") tutorialModifier else Modifier
            )
        }
        ProviderActionButton(
            text = stringResource(R.string.settings_edit),
            containerColor = secondary,
            onClick = onEdit,
            modifier = if (highlightKey == "sources.edit") tutorialModifier else Modifier
        )
        ProviderActionButton(
            text = stringResource(R.string.settings_delete),
            containerColor = errorColor,
            onClick = onDelete,
            modifier = if (highlightKey == "sources.delete") tutorialModifier else Modifier
        )
        // The category controls button appears only for connected providers, and no highlightKey
        // value maps to it.
        if (connected) {
            ProviderActionButton(
                text = stringResource(R.string.settings_provider_category_controls_action),
                containerColor = primary,
                onClick = onParentalControl,
                modifier = Modifier
            )
        }
    }
}

/**
 * A filled button uses the full container colour, at 0.8 alpha when focused. An outlined one tints
 * it to 0.2 alpha at rest and 0.5 when focused. contentColor defaults to containerColor, so
 * outlined text uses the same hue as its background tint. Focus is shown by the FocusSpec border
 * rather than by scaling.
 */
@Composable
private fun ProviderActionButton(
    text: String,
    containerColor: Color,
    onClick: () -> Unit,
    filled: Boolean = false,
    contentColor: Color = containerColor,
    modifier: Modifier = Modifier
) {
    TvClickableSurface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(6.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (filled) containerColor else containerColor.copy(alpha = 0.2f),
            contentColor = contentColor,
            focusedContainerColor = containerColor.copy(alpha = if (filled) 0.8f else 0.5f),
            focusedContentColor = contentColor
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(
                    width = FocusSpec.borderWidth,
                    color = focusBorder
                ),
                shape = RoundedCornerShape(6.dp)
            )
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        Text(
            text = text,
            modifier = Modifier
                .widthIn(min = 0.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            color = contentColor,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
