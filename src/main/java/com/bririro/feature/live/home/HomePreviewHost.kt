package com.bririro.feature.live.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.domain.model.Channel

/**
 * The preview pane of the wide layout: the previewed channel as the list shows it (with its
 * programme now) on the view model's preview engine. Leaving the screen stops the preview.
 */
@Composable
internal fun HomePreviewHost(
    viewModel: HomeViewModel,
    channels: List<Channel>,
    modifier: Modifier = Modifier
) {
    val preview by viewModel.previewUiState.collectAsStateWithLifecycle()
    val channel = preview.channel?.let { previewed -> channels.firstOrNull { it.id == previewed.id } ?: previewed }
    DisposableEffect(viewModel) { PreviewClearOnDispose(viewModel) }
    LivePreviewPane(
        channel = channel,
        engine = preview.engine,
        isLoading = preview.isLoading,
        subtitle = preview.previewErrorMessage,
        modifier = modifier
    )
}
