/*
 * Shows the user's downloads in a grid inside a scaffold the caller supplies, with the storage
 * folder, a change-folder button and a short-lived status message above it. DownloadsScreen reads
 * one state from DownloadsViewModel and forwards every click to that view model's methods, keeping
 * no state of its own. The grid hands each index to DownloadsGridItemContent. DownloadCard draws
 * one item, mapping its status to a label, a color, a progress bar and whether resume is offered.
 * A delete confirmation dialog appears whenever the state names an item to delete.
 */
package com.bririro.feature.system.presentation.downloads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.components.TvEmptyState
import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.design.AppColors
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.image.rememberCrossfadeImageModel
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.DownloadItem
import com.bririro.domain.model.DownloadStatus
import com.bririro.feature.system.R
import kotlinx.coroutines.delay

/**
 * Three seconds, in milliseconds, that a user message stays before it is cleared.
 */
private const val MESSAGE_DURATION_MS = 3_000L

/**
 * The downloads grid with the download folder above it. The scaffold gets the destination, title,
 * subtitle (the folder), whether the layout is the television one and whether the header shows.
 */
@Composable
fun DownloadsScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    viewModel: DownloadsViewModel = hiltViewModel()
) {
    // Collected with the lifecycle, so updates are not gathered while the screen is below its
    // started state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The raw folder URI string is shown when one is set, otherwise a default label. The same text
    // is used as the scaffold subtitle and in the row beside the change button.
    val folderLabel = uiState.storageConfig.folderUri ?: stringResource(R.string.download_folder_default)

    // A message stays for a few seconds; a newer one restarts the wait.
    LaunchedEffect(uiState.userMessage) {
        // The effect restarts only when the message changes by equality, so setting the same text
        // again does not extend the wait. A null message starts no wait.
        if (uiState.userMessage != null) {
            // If the message changes before the delay ends, this coroutine is cancelled and
            // clearMessage is not called for the old message.
            delay(MESSAGE_DURATION_MS)
            viewModel.clearMessage()
        }
    }

    scaffold(AppDestination.Downloads, stringResource(R.string.nav_downloads), folderLabel, rememberIsTelevisionDevice(), true) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This text takes the leftover width and ellipsizes a long URI, so the button keeps
            // its place.
            Text(
                text = folderLabel,
                modifier = Modifier.weight(1f),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            TvButton(
                onClick = viewModel::changeStorageFolder,
                content = ComposableSingletonsDownloadsScreen.folderChangeButtonLabel
            )
        }
        // The pill shows for as long as the state carries a message, which the effect above
        // clears.
        uiState.userMessage?.let { message ->
            StatusPill(label = message, modifier = Modifier.padding(bottom = 12.dp))
        }
        when {
            // Loading is checked first, so an empty list during loading shows the loading text,
            // not the empty state.
            uiState.isLoading -> Text(
                text = stringResource(R.string.downloads_loading),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodyLarge
            )

            uiState.downloads.isEmpty() -> Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                TvEmptyState(
                    title = stringResource(R.string.downloads_empty_title),
                    subtitle = stringResource(R.string.downloads_empty_hint)
                )
            }

            else -> DownloadsGrid(
                downloads = uiState.downloads,
                onOpenClick = viewModel::openDownload,
                onResumeClick = viewModel::resumeDownload,
                onDeleteClick = viewModel::requestDelete
            )
        }
    }

    // The dialog is drawn outside the scaffold whenever the state names an item to delete.
    // Dismissing by back or an outside tap and the cancel button both call dismissDelete; only the
    // confirm button calls confirmDelete.
    uiState.deleteConfirmItem?.let { item ->
        AlertDialog(
            onDismissRequest = viewModel::dismissDelete,
            confirmButton = {
                TvButton(
                    onClick = viewModel::confirmDelete,
                    content = ComposableSingletonsDownloadsScreen.confirmDeleteButtonLabel
                )
            },
            dismissButton = {
                TvButton(onClick = viewModel::dismissDelete, content = ComposableSingletonsDownloadsScreen.cancelButtonLabel)
            },
            title = ComposableSingletonsDownloadsScreen.deleteConfirmTitle,
            text = { Text(stringResource(R.string.downloads_delete_confirm_msg, item.displayTitle())) }
        )
    }
}

@Composable
private fun DownloadsGrid(
    downloads: List<DownloadItem>,
    onOpenClick: (DownloadItem) -> Unit,
    onResumeClick: (DownloadItem) -> Unit,
    onDeleteClick: (DownloadItem) -> Unit
) {
    // Created anew on each recomposition from the current list and callbacks, then used for every
    // cell.
    val itemContent = DownloadsGridItemContent(downloads, onOpenClick, onResumeClick, onDeleteClick)
    // Adaptive columns fit as many cells of at least 260 dp as the width allows. For example, a
    // width of 812 dp gives three cells with the two 16 dp gaps.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 260.dp),
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Items are addressed by index into downloads. key and contentType are built from the same
        // list, with lambdas that read each item's id and status.
        items(
            count = downloads.size,
            key = DownloadsGridKeys({ it.id }, downloads),
            contentType = DownloadsGridContentTypes({ it.status }, downloads)
        ) { index ->
            with(itemContent) { Content(index) }
        }
    }
}

/**
 * Clicking the card plays a finished download. Resume shows for downloads that stopped before
 * finishing.
 */
@Composable
internal fun DownloadCard(
    item: DownloadItem,
    onOpenClick: () -> Unit,
    onResumeClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A click on the card calls onOpenClick for every status; which statuses actually open is
        // up to the caller.
        TvClickableSurface(
            onClick = onOpenClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            Column {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                        .background(AppColors.surfaceElevated),
                    contentAlignment = Alignment.Center
                ) {
                    // A missing or blank thumbnail URL shows a text placeholder instead of loading
                    // an image.
                    if (item.thumbnailUrl.isNullOrBlank()) {
                        Text(
                            text = stringResource(R.string.downloads_no_thumb),
                            color = AppColors.textTertiary,
                            style = MaterialTheme.typography.labelMedium
                        )
                    } else {
                        AsyncImage(
                            model = rememberCrossfadeImageModel(item.thumbnailUrl),
                            contentDescription = item.displayTitle(),
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text(
                        text = item.displayTitle(),
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    StatusPill(
                        label = stringResource(item.status.labelRes()),
                        containerColor = item.status.color()
                    )
                    if (item.status == DownloadStatus.DOWNLOADING) {
                        // A known total gives a determinate bar: 750 of 1,000 bytes gives 0.75,
                        // and a count past the total, such as 1,200, is held at 1. A total of zero
                        // or less gives the indeterminate bar instead, because the ratio would
                        // have no meaning.
                        if (item.totalBytes > 0) {
                            LinearProgressIndicator(
                                progress = { (item.downloadedBytes.toFloat() / item.totalBytes).coerceIn(0f, 1f) },
                                modifier = Modifier.fillMaxWidth(),
                                color = AppColors.brand,
                                trackColor = AppColors.brandMuted
                            )
                        } else {
                            LinearProgressIndicator(
                                modifier = Modifier.fillMaxWidth(),
                                color = AppColors.brand,
                                trackColor = AppColors.brandMuted
                            )
                        }
                    }
                    // An error message is shown only for a failed download; a message set on any
                    // other status is ignored.
                    item.errorMessage?.takeIf { item.status == DownloadStatus.FAILED }?.let {
                        Text(
                            text = it,
                            color = AppColors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Paused, failed and cancelled downloads get a resume button. Pending, downloading and
            // completed ones get only delete.
            if (item.status.isResumable()) {
                TvButton(onClick = onResumeClick, content = ComposableSingletonsDownloadsScreen.resumeButtonLabel)
            }
            TvButton(onClick = onDeleteClick, content = ComposableSingletonsDownloadsScreen.deleteButtonLabel)
        }
    }
}

/**
 * This is composable because the fallback is a string resource. A blank title, including one made
 * only of spaces, gives the default label. The result feeds the card title, the image description
 * and the delete dialog.
 */
@Composable
private fun DownloadItem.displayTitle(): String =
    title.ifBlank { stringResource(R.string.downloads_item_title) }

private fun DownloadStatus.isResumable(): Boolean =
    this == DownloadStatus.PAUSED || this == DownloadStatus.FAILED || this == DownloadStatus.CANCELLED

/**
 * The when lists every status without an else branch, so a new DownloadStatus value fails to
 * compile until it gets a label. color below works the same way.
 */
@androidx.annotation.StringRes
private fun DownloadStatus.labelRes(): Int = when (this) {
    DownloadStatus.PENDING -> R.string.downloads_status_pending
    DownloadStatus.DOWNLOADING -> R.string.downloads_status_downloading
    DownloadStatus.PAUSED -> R.string.downloads_status_paused
    DownloadStatus.COMPLETED -> R.string.downloads_status_completed
    DownloadStatus.FAILED -> R.string.downloads_status_failed
    DownloadStatus.CANCELLED -> R.string.downloads_status_cancelled
}

/**
 * Pending, paused and cancelled share the muted brand color; only downloading uses the full brand
 * color.
 */
private fun DownloadStatus.color(): Color = when (this) {
    DownloadStatus.PENDING, DownloadStatus.PAUSED, DownloadStatus.CANCELLED -> AppColors.brandMuted
    DownloadStatus.DOWNLOADING -> AppColors.brand
    DownloadStatus.COMPLETED -> AppColors.success
    DownloadStatus.FAILED -> AppColors.warning
}
