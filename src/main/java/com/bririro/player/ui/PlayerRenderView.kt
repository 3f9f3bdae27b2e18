/*
 * Hosts the engine's render view inside Compose and draws subtitle text over it. The engine
 * creates the view once for the given surface type, binds it again with the current resize mode on
 * each update, and releases it when the view leaves the composition. Subtitles are drawn only for
 * a Media3PlayerEngine, whose text and style flows are collected with the lifecycle.
 */
package com.bririro.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.player.Media3PlayerEngine
import com.bririro.player.PlayerEngine
import com.bririro.player.PlayerRenderSurfaceType
import com.bririro.player.PlayerSurfaceResizeMode

/**
 * The engine's render view in the layout: created for the surface type, bound while shown, with
 * the engine's subtitles over it.
 */
@Composable
fun PlayerRenderView(
    playerEngine: PlayerEngine,
    resizeMode: PlayerSurfaceResizeMode,
    surfaceType: PlayerRenderSurfaceType,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        // surfaceType is used only in factory, so changing it later does not rebuild the view,
        // while resizeMode reaches the existing view through update.
        AndroidView(
            factory = { context -> playerEngine.createRenderView(context, resizeMode, surfaceType) },
            update = { view -> playerEngine.bindRenderView(view, resizeMode) },
            onRelease = { view -> playerEngine.releaseRenderView(view) },
            modifier = Modifier.fillMaxSize()
        )
        (playerEngine as? Media3PlayerEngine)?.let { engine ->
            val text by engine.subtitleText.collectAsStateWithLifecycle()
            val style by engine.subtitleStyle.collectAsStateWithLifecycle()
            // No Text node is composed while the subtitle text is null.
            text?.let {
                // Modifier order matters here: the outer padding lifts the box 48 dp off the
                // bottom, and the background is painted behind the inner 8 by 2 dp padding only.
                Text(
                    text = it,
                    color = Color(style.textColor),
                    fontSize = style.textSize.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp)
                        .background(Color(style.backgroundColor)).padding(horizontal = 8.dp, vertical = 2.dp)
                )
            }
        }
    }
}
