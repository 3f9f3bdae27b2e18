package com.bririro.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.bririro.player.PlayerEngine
import com.bririro.player.PlayerRenderSurfaceType
import com.bririro.player.PlayerSurfaceResizeMode

/**
 * The engine's render view in the layout: created for the surface type, bound while shown.
 */
@Composable
fun PlayerRenderView(
    playerEngine: PlayerEngine,
    resizeMode: PlayerSurfaceResizeMode,
    surfaceType: PlayerRenderSurfaceType,
    modifier: Modifier = Modifier
) {
    AndroidView(
        factory = { context -> playerEngine.createRenderView(context, resizeMode, surfaceType) },
        update = { view -> playerEngine.bindRenderView(view, resizeMode) },
        onRelease = { view -> playerEngine.releaseRenderView(view) },
        modifier = modifier
    )
}
