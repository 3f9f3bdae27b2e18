package com.bririro.app.himanoon

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.bririro.core.ui.theme.BririRoTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class HimanoonBririRoPlayerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID).orEmpty()
        // A missing extra becomes "" and fails the same pattern as the bridge, so the activity
        // closes before showing anything.
        if (!channelId.matches(Regex("ch_[a-f0-9]{20}"))) {
            finish()
            return
        }
        setContent { BririRoTheme { HimanoonBririRoScreen(channelId, ::finish) } }
    }

    companion object {
        const val EXTRA_CHANNEL_ID = "channel_id"
    }
}
