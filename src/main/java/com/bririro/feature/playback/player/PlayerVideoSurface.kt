/*
 * Compose entry point for the video picture. It passes the engine, resize mode, surface type and
 * modifier straight through to PlayerRenderView and adds no state or behavior of its own.
 */
package com.bririro.feature.playback.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.bririro.player.PlayerEngine
import com.bririro.player.PlayerRenderSurfaceType
import com.bririro.player.PlayerSurfaceResizeMode
import com.bririro.player.ui.PlayerRenderView

@Composable
fun PlayerVideoSurface(
    playerEngine: PlayerEngine,
    resizeMode: PlayerSurfaceResizeMode,
    surfaceType: PlayerRenderSurfaceType,
    modifier: Modifier = Modifier
) {
    PlayerRenderView(
        playerEngine = playerEngine,
        resizeMode = resizeMode,
        surfaceType = surfaceType,
        modifier = modifier
    )
}
