/*
 * Pairs the planner dialog's composable content with a check of whether a channel id is queued.
 */
package com.bririro.app.live

import androidx.compose.runtime.Composable
import com.bririro.domain.model.Channel

data class AppLiveMultiViewPlannerAdapter(
    val content: @Composable (
        channel: Channel?,
        onDismiss: () -> Unit,
        onConfirmed: () -> Unit,
    ) -> Unit,
    val isChannelQueued: (Long) -> Boolean,
)
