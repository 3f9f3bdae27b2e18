/*
 * Keeps stateless composable lambdas as top-level internal values, each typed with the receiver of
 * the slot it fills: LazyItemScope for list items and AnimatedVisibilityScope for scroll-cue
 * content. None of them reads its receiver, which is why each one carries the unused-receiver
 * suppression. Text comes from string resources and colours from AppColors, so each lambda depends
 * only on theme and resources and takes no arguments. The two gradient cues mirror each other in
 * direction, corner rounding, alignment and padding, while the diagnostics cues hand their glyph
 * to DiagnosticsScrollCue.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.design.AppColors
import com.bririro.feature.playback.R

/**
 * Lazy list item: hint shown for the last group.
 */
@Suppress("UnusedReceiverParameter")

        internal val lastGroupHintItem: @Composable
        /**
         * Pads only horizontally, by 8 dp, so the hint adds no vertical spacing of its own. The
         * tertiary colour and bodySmall style set it apart from the list rows.
         */
        LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.player_last_group_hint),
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.textTertiary,
                modifier = Modifier.padding(horizontal = 8.dp)
            )
        }

/**
 * Lazy list item: hint shown for the channel list.
 */
@Suppress("UnusedReceiverParameter")

        internal val channelListHintItem: @Composable
        /**
         * Same styling as the last-group hint, plus 4 dp of vertical padding, so this hint takes 8
         * dp more height in total.
         */
        LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.player_channel_list_hint),
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.textTertiary,
                modifier = Modifier.padding(
                    horizontal = 8.dp,
                    vertical = 4.dp
                )
            )
        }

/**
 * AnimatedVisibility content: top scroll cue with a fading gradient.
 */
@Suppress("UnusedReceiverParameter")

        internal val topScrollCue: @Composable
        /**
         * The gradient runs top to bottom from canvas at 90% alpha to transparent, so content
         * scrolled under the lower part of the 48 dp strip stays visible. Only the top corners are
         * rounded, by 26 dp, so the cue's outer edge is curved and its inner edge is square.
         */
        AnimatedVisibilityScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                AppColors.canvas.copy(alpha = 0.90f),
                                Color.Transparent
                            )
                        ),
                        shape = RoundedCornerShape(
                            topStart = 26.dp,
                            topEnd = 26.dp
                        )
                    ),
                contentAlignment = Alignment.TopCenter
            ) {
                // TopCenter alignment plus 8 dp of top padding places the glyph 8 dp below the
                // strip's upper edge. White at 55% alpha keeps it dimmer than normal text.
                Text(
                    text = "▲",
                    style = MaterialTheme.typography.labelMedium,
                    color = Color.White.copy(alpha = 0.55f),
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }

/**
 * AnimatedVisibility content: bottom scroll cue with a fading gradient.
 */
@Suppress("UnusedReceiverParameter")

        internal val bottomScrollCue: @Composable
        /**
         * Mirror of the top cue: transparent at the top and 90% canvas at the bottom, with only
         * the bottom corners rounded by 26 dp, so the opaque end sits on the outer edge of the
         * overlay.
         */
        AnimatedVisibilityScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                AppColors.canvas.copy(alpha = 0.90f)
                            )
                        ),
                        shape = RoundedCornerShape(
                            bottomStart = 26.dp,
                            bottomEnd = 26.dp
                        )
                    ),
                contentAlignment = Alignment.BottomCenter
            ) {
                // BottomCenter alignment with 8 dp of bottom padding mirrors the top cue's glyph
                // position.
                Text(
                    text = "▼",
                    style = MaterialTheme.typography.labelMedium,
                    color = Color.White.copy(alpha = 0.55f),
                    modifier = Modifier.padding(bottom = 8.dp)
                )
            }
        }

/**
 * Lazy list item: divider and header for the upcoming schedule.
 */
@Suppress("UnusedReceiverParameter")

        internal val upcomingScheduleHeaderItem: @Composable
        /**
         * The two 8 dp spacers bracket the divider. The label uses the brand colour in bold so the
         * upcoming section stands out from the rows before it.
         */
        LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(8.dp))
            HorizontalDivider(color = AppColors.surfaceElevated)
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.epg_upcoming_schedule),
                style = MaterialTheme.typography.labelMedium,
                color = AppColors.brand,
                fontWeight = FontWeight.Bold
            )
        }

/**
 * Lazy list item: categories header.
 */
@Suppress("UnusedReceiverParameter")

        internal val categoriesHeaderItem: @Composable
        /**
         * Uses the larger titleMedium style with 12 dp of vertical and 8 dp of horizontal padding,
         * giving it more space than the hint items.
         */
        LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.label_categories),
                style = MaterialTheme.typography.titleMedium,
                color = AppColors.brand,
                modifier = Modifier.padding(
                    horizontal = 8.dp,
                    vertical = 12.dp
                )
            )
        }

/**
 * AnimatedVisibility content: upward diagnostics scroll cue.
 */
@Suppress("UnusedReceiverParameter")

        internal val diagnosticsTopScrollCue: @Composable
        /**
         * Passes a plain caret to DiagnosticsScrollCue instead of the triangle glyph used by
         * topScrollCue, and leaves the rest of the cue's appearance to that function.
         */
        AnimatedVisibilityScope.() -> Unit = {
            DiagnosticsScrollCue("^")
        }

/**
 * AnimatedVisibility content: downward diagnostics scroll cue.
 */
@Suppress("UnusedReceiverParameter")

        internal val diagnosticsBottomScrollCue: @Composable
        /**
         * Passes a lowercase v as the downward glyph, the counterpart of the caret in the top
         * diagnostics cue.
         */
        AnimatedVisibilityScope.() -> Unit = {
            DiagnosticsScrollCue("v")
        }
