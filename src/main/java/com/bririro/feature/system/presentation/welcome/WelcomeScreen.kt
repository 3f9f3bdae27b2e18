/*
 * Shows the app's first screen and sends the user onward depending on whether any providers exist.
 * WelcomeScreen collects the provider flag and the sync progress from WelcomeViewModel and passes
 * both to WelcomeContent. WelcomeContent draws a gradient backdrop and one centered card. While
 * the flag is null or true, a loading card reports sync progress. When the flag is false, a start
 * card offers setup or going straight to home. Only WelcomeScreen navigates on its own, once
 * providers exist and startupReady is true.
 */
package com.bririro.feature.system.presentation.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.withResumed
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text

import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.sync.Section
import com.bririro.feature.system.R
import com.bririro.feature.system.api.WelcomeSyncProgress

/**
 * Stateful entry point: it owns the view model and the automatic jump to home, while
 * WelcomeContent only renders what it is given.
 */
@Composable
fun WelcomeScreen(
    onNavigateToHome: () -> Unit,
    startupReady: Boolean = true,
    onNavigateToSetup: () -> Unit,
    model: WelcomeViewModel = hiltViewModel()
) {
    // Collected with lifecycle awareness, so updates stop while the screen is below the started
    // state; null means the provider check has not finished yet.
    val hasProviders by model.hasProviders.collectAsStateWithLifecycle()
    val syncProgress by model.syncProgress.collectAsStateWithLifecycle()

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on both values, so the effect restarts when either changes. If providers are found
    // while startupReady is false, nothing happens until startupReady turns true, and the effect
    // then navigates.
    LaunchedEffect(hasProviders, startupReady) {
        when (hasProviders) {
            true -> {
                // onNavigateToHome ignores a call before this entry is resumed, so it waits for that.
                if (startupReady) lifecycleOwner.withResumed { onNavigateToHome() }
            }
            // With no providers the user must choose a button on the start card, so there is no
            // automatic navigation.
            false -> Unit
            // The check is still pending; the effect runs again once the flag becomes true or
            // false.
            null -> Unit
        }
    }

    // The home callback is passed down as well so the start card's skip button can call it
    // directly.
    WelcomeContent(
        hasProviders = hasProviders,
        progress = syncProgress,
        onNavigateToHome = onNavigateToHome,
        onNavigateToSetup = onNavigateToSetup
    )
}

/**
 * Stateless rendering of the welcome screen, usable with fixed values because it takes only plain
 * inputs and callbacks.
 */
@Composable
fun WelcomeContent(
    hasProviders: Boolean?,
    progress: WelcomeSyncProgress?,
    onNavigateToHome: () -> Unit,
    onNavigateToSetup: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {

        // Full-screen backdrop drawn first so the card sits on top; the gradient runs from
        // translucent black through the two hero colors.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.22f),
                            AppColors.heroTop,
                            AppColors.heroBottom
                        )
                    )
                )
        )

        // While the provider check is pending the loading card is shown as well
        when (hasProviders) {
            // With providers present this card stays up until the effect in WelcomeScreen
            // navigates away.
            true, null -> WelcomeLoadingCard(
                progress = progress,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(32.dp)
            )

            // Shown only after the check has definitely found no providers.
            false -> WelcomeStartCard(
                onNavigateToHome = onNavigateToHome,
                onNavigateToSetup = onNavigateToSetup,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(32.dp)
            )
        }
    }
}

/**
 * Renders either a generic spinner or detailed progress, depending on whether progress is null.
 */
@Composable
private fun WelcomeLoadingCard(
    progress: WelcomeSyncProgress?,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        colors = SurfaceDefaults.colors(containerColor = AppColors.surface.copy(alpha = 0.9f)),
        shape = RoundedCornerShape(28.dp)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 36.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Without progress the pill shows the app name on the muted brand color; with progress
            // it names the section being synced, in that section's color.
            StatusPill(
                label = progress?.let { stringResource(sectionLabelRes(it.section)) }
                    ?: stringResource(R.string.app_name),
                containerColor = progress?.let { sectionColor(it.section) } ?: AppColors.brandMuted
            )
            Spacer(modifier = Modifier.height(18.dp))
            // The spinner covers the case where no progress has been reported yet; once progress
            // exists, a linear bar replaces it below.
            if (progress == null) {
                CircularProgressIndicator(color = AppColors.brand)
                Spacer(modifier = Modifier.height(18.dp))
            }
            Text(
                text = stringResource(R.string.welcome_loading_title),
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(modifier = Modifier.height(6.dp))
            // A null or blank currentLabel falls back to the generic loading subtitle, so the line
            // is never empty.
            Text(
                text = progress?.currentLabel?.takeIf { it.isNotBlank() }
                    ?: stringResource(R.string.welcome_loading_subtitle),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodyLarge
            )
            if (progress != null) {
                Spacer(modifier = Modifier.height(14.dp))
                // A positive total is required before dividing. For example, current 30 and total
                // 120 give a fraction of 0.25, a quarter-filled bar.
                if (progress.total > 0) {
                    // The indicator takes a lambda; remembering it per progress value keeps the
                    // same lambda across recompositions until new progress arrives.
                    val fraction = remember(progress) {
                        { progress.current.toFloat() / progress.total }
                    }
                    LinearProgressIndicator(
                        progress = fraction,
                        modifier = Modifier.width(260.dp),
                        color = AppColors.brand,
                        trackColor = AppColors.brandMuted
                    )
                } else {
                    // A zero or negative total gives an indeterminate bar instead, since no
                    // fraction can be computed.
                    LinearProgressIndicator(
                        modifier = Modifier.width(260.dp),
                        color = AppColors.brand,
                        trackColor = AppColors.brandMuted
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                // The indexed item count is shown whenever progress exists, including when the bar
                // is indeterminate.
                Text(
                    text = stringResource(R.string.sync_items_indexed_format, progress.itemsIndexed),
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

@androidx.annotation.StringRes
private fun sectionLabelRes(section: Section): Int = when (section) {
    Section.LIVE -> R.string.sync_section_live
    Section.VOD -> R.string.sync_section_vod
    Section.SERIES -> R.string.sync_section_series
}

/**
 * Gives each section its own pill color; like the label lookup, it must cover every Section value.
 */
private fun sectionColor(section: Section): Color = when (section) {
    Section.LIVE -> AppColors.brand
    Section.VOD -> AppColors.success
    Section.SERIES -> AppColors.warning
}

@Composable
private fun WelcomeStartCard(
    onNavigateToHome: () -> Unit,
    onNavigateToSetup: () -> Unit,
    modifier: Modifier = Modifier
) {
    // widthIn followed by fillMaxWidth makes the card span the available width but never more than
    // 720dp.
    Surface(
        modifier = modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth(),
        colors = SurfaceDefaults.colors(containerColor = AppColors.surface.copy(alpha = 0.9f)),
        shape = RoundedCornerShape(28.dp)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 40.dp, vertical = 34.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            StatusPill(
                label = stringResource(R.string.app_name),
                containerColor = AppColors.brandMuted
            )
            Text(
                text = stringResource(R.string.welcome_tagline),
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.headlineMedium,
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(R.string.welcome_subtitle),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center
            )
            // Each button has weight 1f, so the two split the row equally, with 14dp between them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TvButton(
                    onClick = onNavigateToSetup,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(stringResource(R.string.welcome_setup_provider))
                }

                // Skipping goes to home without setting up a provider; its elevated surface colors
                // set it apart from the setup button, and it turns white when focused.
                TvButton(
                    onClick = onNavigateToHome,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.colors(
                        containerColor = AppColors.surfaceElevated,
                        contentColor = AppColors.textPrimary,
                        focusedContainerColor = androidx.compose.ui.graphics.Color.White
                    )
                ) {
                    Text(stringResource(R.string.welcome_setup_later))
                }
            }
        }
    }
}
