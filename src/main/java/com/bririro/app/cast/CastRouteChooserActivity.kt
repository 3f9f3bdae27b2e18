/*
 * Reads the system MediaRouter's routes once in onCreate and shows each as a button in a
 * PremiumDialog. A tap selects that route for live video and finishes the activity, while Cancel
 * or dismissing finishes and leaves the current selection as it was. The list is a snapshot, so
 * routes that appear or vanish while the dialog is open do not show up in it.
 */
package com.bririro.app.cast

import android.media.MediaRouter
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.res.stringResource
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogActionButton
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.feature.playback.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Lists the system's remote video routes (cast devices on the network); choosing one selects it
 * for the app's media and closes the chooser. With none it says so.
 */
@AndroidEntryPoint(ComponentActivity::class)
class CastRouteChooserActivity : Hilt_CastRouteChooserActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val router = getSystemService(MEDIA_ROUTER_SERVICE) as MediaRouter
        // Routes are read by index from 0 until routeCount and the default route is dropped. The
        // infix and binds tighter than !=, so a route stays only when supportedTypes masked with
        // ROUTE_TYPE_LIVE_VIDEO is non-zero; a route that supports only audio gives 0 and is left
        // out.
        val routes = (0 until router.routeCount).map(router::getRouteAt).filter { route ->
            route != router.defaultRoute && route.supportedTypes and MediaRouter.ROUTE_TYPE_LIVE_VIDEO != 0
        }
        setContent {
            PremiumDialog(
                title = stringResource(R.string.player_cast),
                subtitle = if (routes.isEmpty()) stringResource(R.string.cast_unavailable) else null,
                onDismiss = ::finish,
                footer = { PremiumDialogFooterButton(text = stringResource(R.string.settings_cancel), onClick = ::finish) }
            ) {
                routes.forEach { route ->
                    PremiumDialogActionButton(text = route.getName(this@CastRouteChooserActivity).toString(), onClick = {
                        router.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, route)
                        finish()
                    })
                }
            }
        }
    }
}
