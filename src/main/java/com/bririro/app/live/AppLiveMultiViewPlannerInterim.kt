package com.bririro.app.live

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Until multiview's planner (AppLiveMultiViewPlanner.kt) is in the build: no planner is drawn and
 * no channel is queued.
 */
@Composable
fun rememberAppLiveMultiViewPlannerContent(): AppLiveMultiViewPlannerAdapter = remember {
    AppLiveMultiViewPlannerAdapter(content = { _, _, _ -> }, isChannelQueued = { false })
}
