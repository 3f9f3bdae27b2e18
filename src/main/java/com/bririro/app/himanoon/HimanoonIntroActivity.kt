/*
 * Shows a full-screen landscape intro video over a logo poster, then opens HimanoonHomeActivity.
 * Playback position is saved on pause and in the saved state, and restored once the player is
 * prepared. Start is held back until the activity is in the foreground. Completion and errors both
 * lead to finishIntro, which the ended flag lets run only once. On error the poster stays up until
 * about introDurationMs has passed since startedAt.
 */
package com.bririro.app.himanoon

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView

import com.bririro.app.R

@Suppress("DEPRECATION")
class HimanoonIntroActivity : Activity() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var video: VideoView? = null
    private var poster: ImageView? = null
    private var resumePosition = 0
    private var playerPrepared = false
    private var isForeground = false
    private var ended = false
    private var startedAt = 0L
    /**
     * Only the error path uses this, as the time the intro should appear to last.
     */
    private val introDurationMs = 10_005L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.setBackgroundDrawableResource(android.R.color.white)
        resumePosition = savedInstanceState?.getInt(KEY_RESUME_POSITION) ?: 0

        val root = FrameLayout(this).apply { setBackgroundColor(Color.WHITE) }
        poster = ImageView(this).apply {
            setImageResource(R.drawable.intro_logo)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        video = VideoView(this).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
        root.addView(poster, FrameLayout.LayoutParams(-1, -1))
        root.addView(video, FrameLayout.LayoutParams(-1, -1, Gravity.CENTER))
        setContentView(root)
        // startedAt is backdated by the restored position, so elapsed time counts what was already
        // played. Resuming at 4000 ms gives an error delay of 10005 − 4000 = 6005 ms.
        startedAt = SystemClock.elapsedRealtime() - resumePosition

        video?.setOnPreparedListener { player ->
            playerPrepared = true
            player.isLooping = false
            player.setVolume(1f, 1f)
            video?.seekTo(resumePosition)
            // While the activity is not in the foreground, start is left to onResume.
            if (isForeground) video?.start()
            poster?.visibility = View.GONE
        }
        video?.setOnCompletionListener { finishIntro() }
        video?.setOnErrorListener { _, _, _ ->
            video?.visibility = View.INVISIBLE
            poster?.visibility = View.VISIBLE
            // If that time has already passed, the delay is held at 250 ms instead of going
            // negative.
            val delay = (introDurationMs - (SystemClock.elapsedRealtime() - startedAt)).coerceAtLeast(250L)
            mainHandler.postDelayed({ finishIntro() }, delay)
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            true
        }
        video?.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.himanoon_intro}"))
    }

    @Deprecated("The mandatory intro cannot be skipped")
    override fun onBackPressed() = Unit

    override fun onPause() {
        isForeground = false
        // The position is read only from a prepared player that has not ended.
        video?.takeIf { playerPrepared && !ended }?.let { player ->
            resumePosition = player.currentPosition
            player.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        video?.takeIf { playerPrepared && !ended }?.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_RESUME_POSITION, resumePosition)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Drops a pending delayed finishIntro so it cannot fire after destroy.
        mainHandler.removeCallbacksAndMessages(null)
        video?.stopPlayback()
        super.onDestroy()
    }

    private fun finishIntro() {
        if (ended || isFinishing || isDestroyed) return
        ended = true
        // CLEAR_TOP with SINGLE_TOP reuses an existing home activity in the task instead of
        // stacking another.
        startActivity(Intent(this, HimanoonHomeActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        ))
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private companion object {
        const val KEY_RESUME_POSITION = "resume_position"
    }
}
