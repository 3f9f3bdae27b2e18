package com.bririro.app.diagnostics

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.bririro.app.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Probes whether an external player on the device opens a stream: the stream given as the
 * intent's data goes to the first app that views video, with its title; without one, or when it
 * fails to start, the activity says so. It closes at once either way.
 */
@AndroidEntryPoint(ComponentActivity::class)
class ExternalPlayerProbeActivity : Hilt_ExternalPlayerProbeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stream = intent.data
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(stream, "video/*")
            .putExtra(Intent.EXTRA_TITLE, intent.getStringExtra(Intent.EXTRA_TITLE))
        val player = stream?.let { packageManager.queryIntentActivities(view, 0).firstOrNull { it.activityInfo.packageName != packageName } }
        val message = when {
            player == null -> R.string.player_no_external_player
            else -> try {
                startActivity(view.setClassName(player.activityInfo.packageName, player.activityInfo.name))
                null
            } catch (_: ActivityNotFoundException) {
                R.string.player_external_launch_failed
            } catch (_: SecurityException) {
                R.string.player_external_launch_failed
            }
        }
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        finish()
    }
}
