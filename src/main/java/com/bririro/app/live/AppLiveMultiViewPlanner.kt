/*
 * Builds, during composition, the adapter the live screen uses to show the multi-view planner
 * dialog and to check whether a channel is queued. The dialog and the queue check both use the
 * same MultiViewViewModel.
 */
package com.bririro.app.live

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.bririro.feature.playback.multiview.MultiViewPlannerDialog
import com.bririro.feature.playback.multiview.MultiViewViewModel

@Composable
fun rememberAppLiveMultiViewPlannerContent(
    model: MultiViewViewModel = hiltViewModel(),
): AppLiveMultiViewPlannerAdapter {
    // Keyed on the model, so the adapter and its lambdas are rebuilt only when a different view
    // model instance is passed in.
    return remember(model) {
        AppLiveMultiViewPlannerAdapter(
            content = { channel, onDismiss, onConfirmed ->
                MultiViewPlannerDialog(
                    channel = channel,
                    onDismiss = onDismiss,
                    onLaunch = onConfirmed,
                    viewModel = model,
                )
            },
            isChannelQueued = model::isQueued,
        )
    }
}
