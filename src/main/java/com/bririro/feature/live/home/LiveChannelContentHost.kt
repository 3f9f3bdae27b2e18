/*
 * Picks exactly one view to fill the box by testing the caller's flags in a fixed priority:
 * loading first, then a non-null message, then the absence of channels, and only then the caller's
 * channel slot. Because of this order, a caller can leave stale values in the lower-priority
 * parameters, since they are ignored while a higher one applies. The composable holds no state of
 * its own, so every recomposition re-derives the view from the current arguments.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.onSurfaceDim

/**
 * Live channel content area.
 *
 * Renders one of four mutually exclusive states:
 * 1. **Loading** — centered spinner with status text.
 * 2. **Message** — centered message.
 * 3. **Empty / locked** — centered title + subtitle, with an optional detail line.
 * 4. **Channel list** — rendered via the [channelContent] slot.
 *
 * The optional [detail] line appears in the empty state only when the content
 * is not locked.
 *
 * All localised strings are passed in as parameters.
 */
@Composable
fun LiveChannelContentHost(
    isLoading: Boolean,
    message: String?,
    hasChannels: Boolean,
    isLocked: Boolean,
    loadingLabel: String,
    lockedLabel: String,
    noChannelsLabel: String,
    noChannelsSubtitle: String,
    /** When non-null and [isLocked] is false, shown below the subtitle in the empty state. */
    detail: String? = null,
    modifier: Modifier = Modifier,
    channelContent: @Composable () -> Unit,
) {
    // fillMaxSize is chained after the caller's modifier, so the caller's modifiers run first.
    // Every built-in branch centers itself inside this full-size box. channelContent gets no
    // alignment, so it sits at the Box's default top-start position.
    Box(modifier = modifier.fillMaxSize()) {
        // Branches are tested top-down and the first true one wins. For example, isLoading=true
        // with message="Error" shows only the spinner. message="Error" with hasChannels=false
        // shows the message, not the empty state.
        when {
            // ── Loading ──────────────────────────────────────────────────
            isLoading -> {
                // The spinner and its label use fixed white, with the label at 70% alpha, rather
                // than the onBackground/onSurfaceDim tokens used by the other branches.
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(color = Color.White)
                    Text(
                        text = loadingLabel,
                        color = Color.White.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // ── Message ──────────────────────────────────────────────────
            message != null -> {
                // message is smart-cast to a non-null String here because this branch is reached
                // only when the null check passed.
                Text(
                    text = message,
                    modifier = Modifier.align(Alignment.Center),
                    color = onBackground,
                    style = MaterialTheme.typography.titleMedium,
                )
            }

            // ── Empty / locked ────────────────────────────────────────────
            !hasChannels -> {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // isLocked is read only when nothing is loading, there is no message and
                    // hasChannels is false. With channels present, a locked flag still shows the
                    // channel list.
                    if (isLocked) {
                        Icon(
                            imageVector = Icons.Filled.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(34.dp),
                            tint = onBackground,
                        )
                        // The lock icon passes a null contentDescription, so this title is the
                        // only text telling screen readers the content is locked.
                        Text(
                            text = lockedLabel,
                            color = onBackground,
                            style = MaterialTheme.typography.titleLarge,
                        )
                    } else {
                        Text(
                            text = noChannelsLabel,
                            color = onBackground,
                            style = MaterialTheme.typography.titleLarge,
                        )
                    }
                    // The subtitle appears under both the locked title and the no-channels title,
                    // so noChannelsSubtitle must make sense in both cases.
                    Text(
                        text = noChannelsSubtitle,
                        color = onSurfaceDim,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // With isLocked=false and a non-null detail, the column shows three text lines
                    // spaced 6dp apart; otherwise it shows two.
                    if (!isLocked && detail != null) {
                        Text(
                            text = detail,
                            color = onSurfaceDim,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }

            // ── Channel list ──────────────────────────────────────────────
            else -> channelContent()
        }
    }
}
