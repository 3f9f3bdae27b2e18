/*
 * Builds the live TV home's dialogs on the shared PremiumDialog: a category options menu, lists of
 * hidden items, an M3U category classifier and two forms that file channels as episodes of a
 * series. Each dialog takes its texts from a labels holder or from plain strings, and reports
 * choices through callbacks. In the dialogs drawn here, only the cancel or close buttons call
 * onDismiss, so callers decide whether a choice also closes the dialog. Both series forms keep
 * their field text in remembered state and pass it to seriesAssignmentOf, which returns an
 * assignment or null; that result decides whether the confirm button is enabled.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.tv.material3.Text
import com.bririro.app.ui.components.dialogs.HiddenChannelsDialog
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogActionButton
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.repository.M3uCategoryItem
import com.bririro.domain.repository.M3uClassificationTarget

/**
 * A channel filed as an episode of a series.
 */
data class LiveM3uSeriesAssignment(
    val seriesName: String,
    val seasonNumber: Int,
    val episodeNumber: Int
)

/**
 * Texts for LiveCategoryOptionsDialog; pin and unpin, and lock and unlock, are pairs from which
 * the dialog shows one according to the category's state.
 */
internal data class LiveCategoryOptionsDialogLabels(
    val manageHint: String,
    val setDefault: String,
    val pin: String,
    val unpin: String,
    val rename: String,
    val hide: String,
    val hideFromLiveTv: String,
    val clearRecent: String,
    val reorder: String,
    val organize: String,
    val lock: String,
    val unlock: String,
    val delete: String,
    val cancel: String
)

/**
 * Texts for a dialog that renames a group: title, hint, field label and the two buttons.
 */
internal data class LiveRenameGroupDialogLabels(
    val title: String,
    val hint: String,
    val nameLabel: String,
    val cancel: String,
    val confirm: String
)

/**
 * Texts for LiveM3uSeriesAssignmentDialog: the title, the three field labels and the two footer
 * buttons.
 */
internal data class LiveM3uSeriesAssignmentLabels(
    val title: String,
    val seriesName: String,
    val season: String,
    val episode: String,
    val action: String,
    val cancel: String
)

/**
 * Texts for LiveM3uCategoryOrganizerDialog, one for each of its three targets, plus cancel.
 */
internal data class LiveM3uCategoryOrganizerLabels(
    val subtitle: String,
    val moveToVod: String,
    val moveToSeries: String,
    val keepLive: String,
    val cancel: String
)

/**
 * Texts for LiveM3uCategorySeriesAssignmentDialog; cannotResolve is shown only when the item list
 * is empty.
 */
internal data class LiveM3uCategorySeriesAssignmentLabels(
    val title: String,
    val subtitle: String,
    val seriesPlaceholder: String,
    val seasonPlaceholder: String,
    val episodePlaceholder: String,
    val cannotResolve: String,
    val action: String,
    val cancel: String
)

/**
 * A null action is not offered. Lock and unlock follow the category's own protection.
 */
@Composable
internal fun LiveCategoryOptionsDialog(
    category: Category,
    labels: LiveCategoryOptionsDialogLabels,
    onDismiss: () -> Unit,
    isPinned: Boolean,
    onSetDefault: (() -> Unit)?,
    onTogglePinned: (() -> Unit)?,
    onHide: (() -> Unit)?,
    onHideFromLiveTv: (() -> Unit)?,
    onClearRecent: (() -> Unit)?,
    onRename: (() -> Unit)?,
    onDelete: (() -> Unit)?,
    onReorder: (() -> Unit)?,
    onOrganizeCategoryItems: (() -> Unit)?,
    onToggleLock: () -> Unit
) {
    // The buttons appear in the order of this list, and any entry whose action is null is skipped.
    // onToggleLock is the one callback that is never null, but takeUnless drops it for a virtual
    // category or for the category with id -1000000L, so those categories get no lock row.
    val actions = listOf(
        labels.setDefault to onSetDefault,
        (if (isPinned) labels.unpin else labels.pin) to onTogglePinned,
        labels.rename to onRename,
        labels.reorder to onReorder,
        labels.hide to onHide,
        labels.hideFromLiveTv to onHideFromLiveTv,
        labels.clearRecent to onClearRecent,
        labels.organize to onOrganizeCategoryItems,
        (if (category.isUserProtected) labels.unlock else labels.lock) to onToggleLock.takeUnless { category.isVirtual || category.id == -1000000L },
        labels.delete to onDelete
    )
    PremiumDialog(
        title = category.name,
        subtitle = labels.manageHint,
        onDismiss = onDismiss,
        widthFraction = 0.4f,
        footer = { PremiumDialogFooterButton(text = labels.cancel, onClick = onDismiss) }
    ) {
        // Destructures each label/action pair and draws a button only when the action is non-null.
        actions.forEach { (label, action) ->
            if (action != null) PremiumDialogActionButton(text = label, onClick = action)
        }
    }
}

/**
 * Lists the hidden categories; choosing one unhides it.
 */
@Composable
internal fun LiveHiddenCategoriesDialog(
    categories: List<Category>,
    title: String,
    subtitle: String,
    unhideAllLabel: String,
    closeLabel: String,
    onUnhide: (Category) -> Unit,
    onUnhideAll: () -> Unit,
    onDismiss: () -> Unit
) = LiveUnhideDialog(categories, Category::name, title, subtitle, unhideAllLabel, closeLabel, onUnhide, onUnhideAll, onDismiss)

/**
 * Lists the hidden channels; choosing one unhides it. The app's HiddenChannelsDialog, which shows
 * the same title, subtitle and labels from its own resources.
 */
@Composable
internal fun LiveHiddenChannelsDialog(
    channels: List<Channel>,
    title: String,
    subtitle: String,
    unhideAllLabel: String,
    closeLabel: String,
    onUnhide: (Channel) -> Unit,
    onUnhideAll: () -> Unit,
    onDismiss: () -> Unit
) = HiddenChannelsDialog(channels, onUnhide, onUnhideAll, onDismiss)

/**
 * Generic list shared by LiveHiddenCategoriesDialog: one button per item, named by nameOf, and a
 * primary "unhide all" button in the footer. Choosing a row only calls onUnhide for that item; the
 * list shown is whatever the caller passes on the next recomposition.
 */
@Composable
private fun <T> LiveUnhideDialog(
    items: List<T>,
    nameOf: (T) -> String,
    title: String,
    subtitle: String,
    unhideAllLabel: String,
    closeLabel: String,
    onUnhide: (T) -> Unit,
    onUnhideAll: () -> Unit,
    onDismiss: () -> Unit
) {
    PremiumDialog(
        title = title,
        subtitle = subtitle,
        onDismiss = onDismiss,
        widthFraction = 0.4f,
        footer = {
            PremiumDialogFooterButton(text = unhideAllLabel, onClick = onUnhideAll, isPrimary = true)
            PremiumDialogFooterButton(text = closeLabel, onClick = onDismiss)
        }
    ) {
        // Each row's click captures its own item, so onUnhide receives exactly the item that was
        // chosen.
        items.forEach { item -> PremiumDialogActionButton(text = nameOf(item), onClick = { onUnhide(item) }) }
    }
}

/**
 * Offers three targets for an M3U category (VOD, series, live) and reports the chosen one through
 * onConfirm.
 */
@Composable
internal fun LiveM3uCategoryOrganizerDialog(
    categoryName: String,
    labels: LiveM3uCategoryOrganizerLabels,
    onDismiss: () -> Unit,
    onConfirm: (M3uClassificationTarget) -> Unit
) {
    PremiumDialog(
        title = categoryName,
        subtitle = labels.subtitle,
        onDismiss = onDismiss,
        widthFraction = 0.4f,
        footer = { PremiumDialogFooterButton(text = labels.cancel, onClick = onDismiss) }
    ) {
        // None of the three buttons dismisses the dialog; the caller handles closing after
        // onConfirm.
        PremiumDialogActionButton(text = labels.moveToVod, onClick = { onConfirm(M3uClassificationTarget.VOD) })
        PremiumDialogActionButton(text = labels.moveToSeries, onClick = { onConfirm(M3uClassificationTarget.SERIES) })
        PremiumDialogActionButton(text = labels.keepLive, onClick = { onConfirm(M3uClassificationTarget.LIVE) })
    }
}

/**
 * Season and episode are whole numbers; the action waits for a series name and both numbers.
 */
@Composable
internal fun LiveM3uSeriesAssignmentDialog(
    channelName: String,
    labels: LiveM3uSeriesAssignmentLabels,
    onDismiss: () -> Unit,
    onConfirm: (LiveM3uSeriesAssignment) -> Unit
) {
    // remember has no keys, so the three fields keep their text across recompositions and start
    // empty only when the dialog enters composition.
    var series by remember { mutableStateOf("") }
    var season by remember { mutableStateOf("") }
    var episode by remember { mutableStateOf("") }
    // Recomputed on every recomposition. It is null until the series name is not blank and both
    // numbers parse, and it drives both the enabled flag and the value passed to onConfirm.
    val assignment = seriesAssignmentOf(series, season, episode)
    PremiumDialog(
        title = labels.title,
        subtitle = channelName,
        onDismiss = onDismiss,
        widthFraction = 0.4f,
        footer = {
            PremiumDialogFooterButton(text = labels.cancel, onClick = onDismiss)
            PremiumDialogFooterButton(text = labels.action, onClick = { assignment?.let(onConfirm) }, enabled = assignment != null, isPrimary = true)
        }
    ) {
        OutlinedTextField(series, { series = it }, Modifier.fillMaxWidth(), label = { Text(labels.seriesName) })
        // Non-digits are removed as the user types, so pasting "S02" leaves "02", which parses to
        // 2.
        OutlinedTextField(season, { season = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text(labels.season) })
        OutlinedTextField(episode, { episode = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text(labels.episode) })
    }
}

/**
 * One row of fields per channel of the category; channels left incomplete are not assigned.
 */
@Composable
internal fun LiveM3uCategorySeriesAssignmentDialog(
    items: List<M3uCategoryItem>,
    labels: LiveM3uCategorySeriesAssignmentLabels,
    onDismiss: () -> Unit,
    onConfirm: (Map<Long, LiveM3uSeriesAssignment>) -> Unit
) {
    // Keyed by channelId, with one empty draft per item. If items repeats an id, associate keeps
    // one entry, so those rows share a single draft.
    val draftsState = remember { mutableStateOf(items.associate { it.channelId to LiveM3uAssignmentDraft("", "", "") }) }
    // Only channels whose draft is complete enter the map. For example, with three channels of
    // which one is filled as "News", "1", "4", the map has one entry and confirm is enabled.
    val assignments = draftsState.value.mapNotNull { (id, draft) ->
        seriesAssignmentOf(draft.seriesName, draft.seasonNumber, draft.episodeNumber)?.let { id to it }
    }.toMap()
    PremiumDialog(
        title = labels.title,
        subtitle = labels.subtitle,
        onDismiss = onDismiss,
        widthFraction = 0.5f,
        footer = {
            PremiumDialogFooterButton(text = labels.cancel, onClick = onDismiss)
            PremiumDialogFooterButton(text = labels.action, onClick = { onConfirm(assignments) }, enabled = assignments.isNotEmpty(), isPrimary = true)
        }
    ) {
        // With no items, only this message shows, and because assignments is then empty the action
        // button stays disabled.
        if (items.isEmpty()) Text(labels.cannotResolve)
        items.forEach { item ->
            val draft = draftsState.value.getValue(item.channelId)
            Text(item.name)
            // Each field gets a handler built from the item, its current draft and the shared
            // state.
            OutlinedTextField(draft.seriesName, DraftFirstFieldHandler(item, draft, draftsState), Modifier.fillMaxWidth(), label = { Text(labels.seriesPlaceholder) })
            OutlinedTextField(draft.seasonNumber, DraftSecondFieldDigitsHandler(item, draft, draftsState), Modifier.fillMaxWidth(), label = { Text(labels.seasonPlaceholder) })
            OutlinedTextField(draft.episodeNumber, DraftThirdFieldDigitsHandler(item, draft, draftsState), Modifier.fillMaxWidth(), label = { Text(labels.episodePlaceholder) })
        }
    }
}

/**
 * Turns three field strings into an assignment, or null when one is missing. For "  Show ", "02",
 * "5" the result is ("Show", 2, 5). An empty or overflowing number string makes toIntOrNull return
 * null. Zero is accepted for season and episode.
 */
private fun seriesAssignmentOf(series: String, season: String, episode: String): LiveM3uSeriesAssignment? {
    val seasonNumber = season.toIntOrNull() ?: return null
    val episodeNumber = episode.toIntOrNull() ?: return null
    // The name is trimmed for the result, but blankness is checked on the raw input, so a name of
    // only spaces gives null.
    return LiveM3uSeriesAssignment(series.trim(), seasonNumber, episodeNumber).takeIf { series.isNotBlank() }
}
