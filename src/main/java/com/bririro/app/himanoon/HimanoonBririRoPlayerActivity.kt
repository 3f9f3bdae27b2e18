/*
 * Validates a channel id handed in by intent and shows a full-screen Compose player for it. On
 * first composition a LaunchedEffect fetches the channel's info and source list from
 * HimanoonGatewayClient. It then asks for a playback stream of the first source and stores its
 * URL. PlayerScreen appears only once a URL exists; until then the screen shows a spinner, a
 * source button or an empty notice. Source switches from the player or from the dropdown both call
 * playback again, are guarded by one shared switching flag, and update selected and streamUrl only
 * on success.
 */
package com.bririro.app.himanoon

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.BririRoTheme
import com.bririro.feature.playback.player.LiveSourceOption
import com.bririro.feature.playback.player.PlayerScreen
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class HimanoonBririRoPlayerActivity : Hilt_HimanoonBririRoPlayerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID).orEmpty()
        // Accepts only "ch_" followed by exactly 20 lowercase hex digits. A missing extra becomes
        // an empty string, fails the match and closes the activity, and the return keeps
        // setContent from running.
        if (!channelId.matches(Regex("ch_[a-f0-9]{20}"))) {
            finish()
            return
        }
        // The activity's finish is passed as the screen's back action, so leaving the screen ends
        // the activity.
        setContent { BririRoTheme { HimanoonBririRoScreen(channelId, ::finish) } }
    }

    companion object {
        const val EXTRA_CHANNEL_ID = "channel_id"
    }
}

@Composable
private fun HimanoonBririRoScreen(
    channelId: String,
    onBack: () -> Unit,
) {
    // Every remember here is keyed on channelId, so a different id rebuilds all screen state
    // instead of carrying it over from the previous channel.
    val choices = remember(channelId) { mutableStateListOf<HimanoonGatewayClient.Choice>() }
    val scope = rememberCoroutineScope()
    var loading by remember(channelId) { mutableStateOf(true) }
    var channelInfo by remember(channelId) { mutableStateOf<HimanoonGatewayClient.ChannelInfo?>(null) }
    var switching by remember(channelId) { mutableStateOf(false) }
    var errorMessage by remember(channelId) { mutableStateOf("") }
    var selected by remember(channelId) { mutableStateOf<HimanoonGatewayClient.Choice?>(null) }
    var streamUrl by remember(channelId) { mutableStateOf<String?>(null) }
    var menuExpanded by remember(channelId) { mutableStateOf(false) }

    // Only one of these two handlers is enabled at a time. While the menu is open, back just
    // closes it. With the menu closed, back leaves the screen, but only while no stream URL is
    // set, so back during playback is not handled here.
    BackHandler(menuExpanded) { menuExpanded = false }
    BackHandler(enabled = !menuExpanded && streamUrl == null) { onBack() }

    // Load channel info and sources, then start playback of the first source
    LaunchedEffect(channelId) {
        // Channel info is optional: a failure here is swallowed to null, loading still goes on,
        // and the title later falls back to "HIMANOON AR".
        channelInfo = runCatching { HimanoonGatewayClient.channelInfo(channelId) }.getOrNull()
        try {
            val options = HimanoonGatewayClient.options(channelId)
            choices.clear()
            choices.addAll(options)
            if (options.isEmpty()) {
                errorMessage = "\u0644\u0627 \u062a\u0648\u062c\u062f \u0645\u0635\u0627\u062f\u0631 \u0644\u0647\u0630\u0647 \u0627\u0644\u0642\u0646\u0627\u0629"
            } else {
                val first = options.first()
                // playback runs before selected and streamUrl are set, so if it throws both stay
                // null. The catch then shows the error, and the screen offers the source button
                // because choices is already filled.
                val stream = HimanoonGatewayClient.playback(channelId, first.id)
                selected = first
                streamUrl = stream.url
            }
        } catch (e: Exception) {
            // The exception message is cut to 110 characters; a null message leaves only the fixed
            // prefix.
            errorMessage = "\u062a\u0639\u0630\u0631 \u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u0642\u0646\u0627\u0629: " +
                (e.message ?: "").take(110)
        } finally {
            // Cleared in finally so the spinner stops on success, on empty sources and on failure
            // alike.
            loading = false
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Player content
        val url = streamUrl
        // Copied to a local so the smart cast to non-null holds for the call below.
        if (url != null) {
            val title = channelInfo?.name?.ifBlank { "HIMANOON AR" } ?: "HIMANOON AR"
            // A blank logo becomes null, the same as a missing one.
            val logo = channelInfo?.logo?.ifBlank { null }
            PlayerScreen(
                streamUrl = url,
                channelName = title,
                channelLogo = logo,
                headerSubtitle = "LIVE",
                onBack = onBack,
                currentQualityLabel = qualityLabel(selected?.quality ?: ""),
                liveSourceOptions = choices.map {
                    // The last argument flags the option whose id matches the current selection,
                    // so at most one entry is marked.
                    LiveSourceOption(it.id, it.label, qualityLabel(it.quality), it.id == selected?.id)
                },
                onLiveSourceSelected = { sourceId ->
                    if (!switching && sourceId != selected?.id) {
                        scope.launch {
                            switching = true
                            errorMessage = ""
                            try {
                                val stream = HimanoonGatewayClient.playback(channelId, sourceId)
                                // The id is looked up again in choices; if it is not there, the
                                // fetched stream is dropped and nothing changes.
                                val choice = choices.firstOrNull { it.id == sourceId }
                                if (choice != null) {
                                    selected = choice
                                    streamUrl = stream.url
                                }
                            } catch (e: Exception) {
                                errorMessage = "\u062a\u0639\u0630\u0631 \u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0645\u0635\u062f\u0631: " +
                                    (e.message ?: "").take(110)
                            } finally {
                                switching = false
                            }
                        }
                    }
                },
                liveSourceSwitchLoading = switching,
            )
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Reached only while no stream URL exists, so switching shows here only after the
                // first playback failed.
                if (loading || switching) {
                    CircularProgressIndicator()
                }
                if (loading || switching) {
                    Text(
                        if (loading) {
                            "\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u0645\u0635\u0627\u062f\u0631 \u0627\u0644\u0642\u0646\u0627\u0629..."
                        } else {
                            "\u062c\u0627\u0631\u064d \u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u0645\u0635\u062f\u0631 \u0627\u0644\u0645\u062e\u062a\u0627\u0631..."
                        },
                        color = Color.White,
                    )
                } else if (choices.isNotEmpty()) {
                    Button(onClick = { menuExpanded = true }) {
                    }
                } else {
                    Text(
                        "\u0644\u0627 \u062a\u0648\u062c\u062f \u0645\u0635\u0627\u062f\u0631 \u0628\u062b \u0645\u062a\u0627\u062d\u0629",
                        color = Color.White,
                    )
                }
            }
        }

        // Drawn after the content in the same Box, so the error text sits on top of the player or
        // the loading column.
        if (errorMessage.isNotBlank()) {
            Text(
                errorMessage,
                modifier = Modifier.align(Alignment.Center).padding(16.dp),
                color = Color(0xFFFFB4AB),
            )
        }

        if (menuExpanded && choices.isNotEmpty()) {
            // The wrapper Box anchors the menu near the bottom right corner, offset by the
            // padding.
            Box(Modifier.align(Alignment.BottomEnd).padding(end = 28.dp, bottom = 120.dp)) {
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                    modifier = Modifier.widthIn(min = 180.dp, max = 240.dp).background(Color(0xFF132136)),
                ) {
                    // Each entry reads label · quality, with a check mark after the selected one.
                    choices.forEach { option ->
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = "${option.label} \u00b7 ${qualityLabel(option.quality)}" +
                                        if (option.id == selected?.id) " \u2713" else "",
                                    color = Color.White,
                                    fontSize = 16.sp,
                                )
                            },
                            onClick = {
                                menuExpanded = false
                                if (option.id != selected?.id && !switching) {
                                    // The menu closes first on any click; the same guards as the
                                    // player callback then decide whether to switch.
                                    scope.launch {
                                        switching = true
                                        errorMessage = ""
                                        try {
                                            // Unlike the player callback, the clicked option is
                                            // stored directly, with no lookup in choices.
                                            val stream = HimanoonGatewayClient.playback(channelId, option.id)
                                            selected = option
                                            streamUrl = stream.url
                                        } catch (e: Exception) {
                                            errorMessage = "\u062a\u0639\u0630\u0631 \u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0645\u0635\u062f\u0631: " +
                                                (e.message ?: "").take(110)
                                        } finally {
                                            switching = false
                                        }
                                    }
                                }
                            },
                            enabled = !switching,
                        )
                    }
                }
            }
        }
    }
}

// Maps a raw quality tag to a short display label
private fun qualityLabel(raw: String): String =
    when (raw.trim().uppercase(Locale.ROOT)) {
        "4K", "UHD", "2160P" -> "4K"
        "8K", "4320P" -> "8K"
        "FHD", "1080P", "FULL HD", "FULLHD" -> "FHD"
        "HD", "720P" -> "HD"
        "SD", "480P", "576P" -> "SD"
        else -> "\u063a\u064a\u0631 \u0645\u062d\u062f\u062f"
    }
