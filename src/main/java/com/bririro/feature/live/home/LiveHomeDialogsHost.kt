/*
 * Shows the live TV home screen's modal dialogs, each one driven by a piece of state. Flags and
 * pending targets owned by the caller come in as parameters with matching change callbacks, and
 * the M3U reclassification flows keep their own remembered state here. The category options dialog
 * is the main entry point. It can hand off to the PIN dialog for lock toggles and to the M3U
 * organizer, and the organizer's series choice loads the category's items before a review dialog
 * opens. Several dialogs can be active in one composition, and later calls are emitted after
 * earlier ones.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.bririro.core.ui.components.dialogs.PinDialog
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderType
import com.bririro.domain.repository.M3uCategoryItem
import com.bririro.domain.repository.M3uClassificationTarget
import com.bririro.feature.live.R
import com.bririro.feature.live.api.LiveAddToGroupDialogRequest
import com.bririro.feature.live.presentation.home.HomeUiState
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Synthetic category ids: -999L favorites, -998L recent channels, -1000000L all channels.
@Composable
fun LiveHomeDialogsHost(
    uiState: HomeUiState,
    viewModel: HomeViewModel,
    showPinDialog: Boolean,
    pinError: String?,
    pendingUnlockCategory: Category?,
    pendingUnlockChannel: Channel?,
    pendingLockToggleCategory: Category?,
    showAddQuickFilterDialog: Boolean,
    showSplitManagerDialog: Boolean,
    pendingSplitPlannerChannel: Channel?,
    onShowPinDialogChange: (Boolean) -> Unit,
    onPinErrorChange: (String?) -> Unit,
    onPendingUnlockCategoryChange: (Category?) -> Unit,
    onPendingUnlockChannelChange: (Channel?) -> Unit,
    onPendingLockToggleCategoryChange: (Category?) -> Unit,
    onShowAddQuickFilterDialogChange: (Boolean) -> Unit,
    onShowSplitManagerDialogChange: (Boolean) -> Unit,
    onPendingSplitPlannerChannelChange: (Channel?) -> Unit,
    onChannelClick: (channel: Channel, category: Category?, provider: LegacyProvider?, parentCategoryId: Long?, parentGroupId: Long?) -> Unit,
    onOpenMultiView: () -> Unit,
    multiViewPlanner: @Composable (
        candidate: Channel?,
        onDismiss: () -> Unit,
        onOpenMultiView: () -> Unit
    ) -> Unit,
    addToGroupContent: @Composable (LiveAddToGroupDialogRequest) -> Unit,
    isChannelQueuedForMultiView: (Long) -> Boolean,
    resolveProviderForChannel: (Channel) -> LegacyProvider?,
    scope: CoroutineScope
) {
    // Resolved here because stringResource is composable and cannot be called inside the coroutine
    // launched when a PIN is entered.
    val incorrectPinMessage = stringResource(R.string.home_incorrect_pin)
    // These four are held with remember rather than rememberSaveable, so they survive
    // recomposition but not a configuration change.
    var pendingSeriesPlannerChannel by remember { mutableStateOf<Channel?>(null) }
    var pendingOrganizeCategory by remember { mutableStateOf<Category?>(null) }
    var pendingSeriesAssignmentCategory by remember { mutableStateOf<Category?>(null) }
    var pendingSeriesAssignmentItems by remember { mutableStateOf<List<M3uCategoryItem>?>(null) }

    // Dismissing clears the visibility flag, the error text and both pending unlock targets.
    if (showPinDialog) {
        PinDialog(
            onDismissRequest = {
                onShowPinDialogChange(false)
                onPinErrorChange(null)
                onPendingUnlockCategoryChange(null)
                onPendingUnlockChannelChange(null)
            },
            onPinEntered = { pin ->
                scope.launch {
                    // Runs on the caller's scope, so submitLivePin may suspend. It gets each
                    // pending target as captured in this composition, along with its setter and
                    // the incorrect-PIN text resolved above.
                    submitLivePin(pendingUnlockCategory, viewModel, pin, onShowPinDialogChange, onPinErrorChange, pendingUnlockChannel, pendingLockToggleCategory, onPendingUnlockCategoryChange, onPendingUnlockChannelChange, incorrectPinMessage, uiState, onChannelClick, resolveProviderForChannel, onPendingLockToggleCategoryChange)
                }
            },
            title = stringResource(R.string.pin_dialog_title),
            cancelLabel = stringResource(R.string.pin_dialog_cancel),
            message = pinError
        )
    }

    // A category counts as parental-locked only if it is adult or user-protected, the control
    // level is 1 or 2, and its absolute id is not unlocked. For example, an adult category with id
    // -42 at level 2 is unlocked when unlockedCategoryIds contains 42.
    uiState.selectedCategoryForOptions?.let { category ->
        val categoryParentalLocked = (category.isAdult || category.isUserProtected) &&
            uiState.parentalControlLevel in 1..2 &&
            abs(category.id) !in uiState.unlockedCategoryIds
        // An action is passed as null when it does not apply. When the category is
        // parental-locked, every action except dismiss and lock toggle is null.
        LiveCategoryOptionsDialog(
            category = category,
            labels = LiveCategoryOptionsDialogLabels(
                manageHint = stringResource(R.string.library_saved_manage_hint),
                setDefault = stringResource(R.string.category_options_set_default),
                pin = stringResource(R.string.category_options_pin),
                unpin = stringResource(R.string.category_options_unpin),
                rename = stringResource(R.string.category_options_rename),
                hide = stringResource(R.string.category_options_hide),
                hideFromLiveTv = stringResource(R.string.category_options_hide_from_live_tv),
                clearRecent = stringResource(R.string.category_options_clear_recent),
                reorder = stringResource(R.string.category_options_reorder),
                organize = stringResource(R.string.m3u_organize_items),
                lock = stringResource(R.string.category_options_lock),
                unlock = stringResource(R.string.category_options_unlock),
                delete = stringResource(R.string.category_options_delete),
                cancel = stringResource(R.string.category_options_cancel)
            ),
            onDismiss = viewModel::dismissCategoryOptions,
            isPinned = category.id in uiState.pinnedCategoryIds,
            onSetDefault = if (categoryParentalLocked) null else {
                {
                    // The default is saved before the dialog closes, and the dialog closes in
                    // either case.
                    viewModel.setDefaultCategory(category)
                    viewModel.dismissCategoryOptions()
                }
            },
            onTogglePinned = if (categoryParentalLocked || category.isVirtual || category.id == -1000000L) {
                // Pinning is offered only for non-virtual categories other than the all-channels
                // entry.
                null
            } else {
                { viewModel.toggleCategoryPinned(category) }
            },
            onHide = if (categoryParentalLocked || category.isVirtual || category.id == -1000000L) {
                // Hiding follows the same rule as pinning.
                null
            } else {
                { viewModel.hideCategory(category) }
            },
            onHideFromLiveTv = if (categoryParentalLocked || category.id !in setOf(
                    -999L,
                    -998L,
                    -1000000L
                )
            ) {
                // Offered only for the three synthetic ids, which are removed from Live TV by a
                // visibility setting rather than by hiding.
                null
            } else {
                {
                    // There is no else branch because the guard above lets only these three ids
                    // reach this point.
                    when (category.id) {
                        -999L -> viewModel.setShowFavoritesCategory(false)
                        -998L -> viewModel.setShowRecentChannelsCategory(false)
                        -1000000L -> viewModel.setShowAllChannelsCategory(false)
                    }
                    viewModel.dismissCategoryOptions()
                }
            },
            onClearRecent = if (categoryParentalLocked || category.id != -998L) {
                // Clearing history applies only to the recent channels category, id -998.
                null
            } else {
                {
                    viewModel.clearRecentChannels()
                    viewModel.dismissCategoryOptions()
                }
            },
            onRename = if (categoryParentalLocked || !category.isVirtual || category.id in setOf(-999L, -998L)) {
                // Only virtual groups can be renamed, and favorites and recent channels are
                // excluded even when virtual.
                null
            } else {
                { viewModel.requestRenameGroup(category) }
            },
            onDelete = if (categoryParentalLocked || !category.isVirtual || category.id in setOf(-999L, -998L)) {
                // Delete uses the same eligibility rule as rename.
                null
            } else {
                { viewModel.requestDeleteGroup(category) }
            },
            onReorder = if (categoryParentalLocked || !category.isVirtual || category.id == -998L) {
                // Reordering needs a virtual group. Favorites is allowed, but recent channels is
                // not.
                null
            } else {
                { viewModel.enterChannelReorderMode(category) }
            },
            onOrganizeCategoryItems = if (categoryParentalLocked || uiState.isCombinedLiveSource || uiState.provider?.type != ProviderType.M3U || category.type != ContentType.LIVE || category.isVirtual || category.id == -1000000L) {
                // Organizing needs a single non-combined M3U provider and a LIVE, non-virtual
                // category that is not the all-channels entry.
                null
            } else {
                {
                    // The category is stored locally before the options dialog closes, so the
                    // organizer dialog further down takes over on the next composition.
                    pendingOrganizeCategory = category
                    viewModel.dismissCategoryOptions()
                }
            },
            onToggleLock = {
                viewModel.dismissCategoryOptions()
                onPendingLockToggleCategoryChange(category)
                onShowPinDialogChange(true)
            }
        )
    }

    // Visibility is owned by the caller, and new filters go straight to the view model.
    if (showAddQuickFilterDialog) {
        LiveAddQuickFilterDialog(
            savedFilters = uiState.savedCategoryFilters,
            labels = LiveAddQuickFilterDialogLabels(
                title = stringResource(R.string.home_quick_filters_add_title),
                subtitle = stringResource(R.string.home_quick_filters_add_subtitle),
                placeholder = stringResource(R.string.home_quick_filters_add_placeholder),
                action = stringResource(R.string.home_quick_filters_add_action),
                cancel = stringResource(R.string.settings_cancel)
            ),
            onAddFilter = viewModel::addLiveTvCategoryFilter,
            onDismiss = { onShowAddQuickFilterDialogChange(false) }
        )
    }

    // The planner shows for a specific channel, and dismissing it only clears the candidate.
    pendingSplitPlannerChannel?.let { candidate ->
        multiViewPlanner(
            candidate,
            { onPendingSplitPlannerChannelChange(null) },
            {
                onPendingSplitPlannerChannelChange(null)
                // The add-to-group dialog is suppressed only while a planner candidate is set.
                // Without this call, it would reappear as soon as the candidate is cleared.
                viewModel.onDismissDialog()
                viewModel.clearPreview()
                onOpenMultiView()
            }
        )
    }

    // Needs a selected channel, the showDialog flag, and no split planner candidate at the same
    // time.
    uiState.selectedChannelForDialog?.let { channel ->
        if (uiState.showDialog && pendingSplitPlannerChannel == null) {
            addToGroupContent(
                LiveAddToGroupDialogRequest(
                    channelName = channel.name,
                    channel = channel,
                    customGroups = uiState.categories.filter {
                        // Offers only user-made groups: virtual categories with the favorites and
                        // recent ids filtered out.
                        it.isVirtual && it.id !in setOf(-999L, -998L)
                    },
                    isFavorite = channel.isFavorite,
                    channelGroupIds = uiState.dialogGroupMemberships,
                    onDismiss = viewModel::onDismissDialog,
                    onToggleFavorite = {
                        if (channel.isFavorite) viewModel.removeFavorite(channel) else viewModel.addFavorite(channel)
                    },
                    onAddToGroup = { group -> viewModel.addToGroup(channel, group) },
                    onRemoveFromGroup = { group -> viewModel.removeFromGroup(channel, group) },
                    onCreateGroup = if (
                        uiState.isCombinedLiveSource &&
                        uiState.selectedCombinedSourceProviderId == null &&
                        uiState.currentCombinedProfileMembers.count { it.enabled } > 1
                    ) {
                        // Group creation is withheld when a combined source shows all members and
                        // more than one is enabled. For example, with 2 of 3 members enabled and
                        // no provider selected this is null, and selecting a provider makes it
                        // available.
                        null
                    } else {
                        { name -> viewModel.createCustomGroup(name) }
                    },
                    isQueuedForMultiView = isChannelQueuedForMultiView(channel.id),
                    onAddToSplitView = { onPendingSplitPlannerChannelChange(channel) },
                    onRemoveFromRecent = uiState.selectedCategory
                        ?.takeIf { it.id == -998L }
                        ?.let {
                            {
                                // Only offered while the recent channels category is selected;
                                // otherwise takeIf yields null and so does the action.
                                viewModel.removeChannelFromRecent(channel)
                                viewModel.onDismissDialog()
                            }
                        },
                    onHideChannel = { viewModel.hideChannel(channel) },
                    onMoveM3uVodToMovies = if (uiState.isCombinedLiveSource || uiState.provider?.type != ProviderType.M3U) {
                        // Moving to movies is limited to a single, non-combined M3U provider.
                        null
                    } else {
                        { viewModel.moveM3uChannelToMovies(channel) }
                    },
                    onAssignM3uSeriesEpisode = if (uiState.isCombinedLiveSource || uiState.provider?.type != ProviderType.M3U) {
                        // Series assignment uses the same provider rule as moving to movies.
                        null
                    } else {
                        {
                            // The channel is stored locally before the channel dialog closes, so
                            // the series assignment dialog below opens from this state.
                            pendingSeriesPlannerChannel = channel
                            viewModel.onDismissDialog()
                        }
                    }
                )
            )
        }
    }

    // Pending state is cleared before moveM3uChannelToSeries is called, so the dialog closes
    // whether or not the move succeeds.
    pendingSeriesPlannerChannel?.let { channel ->
        LiveM3uSeriesAssignmentDialog(
            channelName = channel.name,
            labels = LiveM3uSeriesAssignmentLabels(
                title = stringResource(R.string.m3u_move_to_series),
                seriesName = stringResource(R.string.m3u_series_name),
                season = stringResource(R.string.m3u_season_number),
                episode = stringResource(R.string.m3u_episode_number),
                action = stringResource(R.string.m3u_classify),
                cancel = stringResource(R.string.category_options_cancel)
            ),
            onDismiss = { pendingSeriesPlannerChannel = null },
            onConfirm = { assignment ->
                pendingSeriesPlannerChannel = null
                viewModel.moveM3uChannelToSeries(channel, assignment)
            }
        )
    }

    // The organizer is cleared on every confirm. Only the series target needs a second step.
    pendingOrganizeCategory?.let { category ->
        LiveM3uCategoryOrganizerDialog(
            categoryName = category.name,
            labels = LiveM3uCategoryOrganizerLabels(
                subtitle = stringResource(R.string.m3u_category_rule_subtitle),
                moveToVod = stringResource(R.string.m3u_move_to_movies),
                moveToSeries = stringResource(R.string.m3u_move_to_series),
                keepLive = stringResource(R.string.m3u_keep_live),
                cancel = stringResource(R.string.category_options_cancel)
            ),
            onDismiss = { pendingOrganizeCategory = null },
            onConfirm = { targetMode ->
                if (targetMode == M3uClassificationTarget.SERIES) {
                    // The organizer closes at once, and the items arrive through the callback. The
                    // review dialog stays hidden until the callback sets both values.
                    pendingOrganizeCategory = null
                    viewModel.loadM3uCategoryItems(category) { items ->
                        pendingSeriesAssignmentCategory = category
                        pendingSeriesAssignmentItems = items
                    }
                } else {
                    // Movie and live targets are applied directly, with no per-item review.
                    pendingOrganizeCategory = null
                    viewModel.organizeM3uCategory(category, targetMode)
                }
            }
        )
    }

    // The callback sets the category before the items, and this check waits for both to be set.
    if (pendingSeriesAssignmentCategory != null && pendingSeriesAssignmentItems != null) {
        // The not-null assertions are needed because Kotlin cannot smart-cast delegated var
        // properties. They cannot fail right after the check above.
        val category = pendingSeriesAssignmentCategory!!
        val items = pendingSeriesAssignmentItems!!
        LiveM3uCategorySeriesAssignmentDialog(
            items = items,
            labels = LiveM3uCategorySeriesAssignmentLabels(
                title = stringResource(R.string.m3u_series_review_title, category.name),
                subtitle = stringResource(R.string.m3u_series_review_subtitle),
                seriesPlaceholder = stringResource(R.string.m3u_series_name),
                seasonPlaceholder = stringResource(R.string.m3u_season_number),
                episodePlaceholder = stringResource(R.string.m3u_episode_number),
                cannotResolve = stringResource(R.string.m3u_episode_unresolved),
                action = stringResource(R.string.m3u_classify),
                cancel = stringResource(R.string.category_options_cancel)
            ),
            onDismiss = {
                pendingSeriesAssignmentCategory = null
                pendingSeriesAssignmentItems = null
            },
            onConfirm = { assignments ->
                pendingSeriesAssignmentCategory = null
                pendingSeriesAssignmentItems = null
                viewModel.organizeM3uCategory(category, M3uClassificationTarget.SERIES, assignments)
            }
        )
    }

    // Needs both a target group and the rename flag. The view model's validation error is shown as
    // supporting text.
    uiState.groupToRename?.let { category ->
        if (uiState.showRenameGroupDialog) {
            LiveRenameGroupDialog(
                initialName = category.name,
                supportingText = uiState.renameGroupError,
                labels = LiveRenameGroupDialogLabels(
                    title = stringResource(R.string.category_options_rename),
                    hint = stringResource(R.string.library_saved_manage_hint),
                    nameLabel = stringResource(R.string.add_group_name_hint),
                    cancel = stringResource(R.string.add_group_cancel),
                    confirm = stringResource(R.string.add_group_rename)
                ),
                onDismissRequest = viewModel::cancelRenameGroup,
                onConfirm = { newName -> viewModel.confirmRenameGroup(newName) }
            )
        }
    }

    // The planner opens with no candidate channel. Unlike the per-channel path, opening multi-view
    // here does not dismiss the channel dialog.
    if (showSplitManagerDialog) {
        multiViewPlanner(
            null,
            { onShowSplitManagerDialogChange(false) },
            {
                onShowSplitManagerDialogChange(false)
                viewModel.clearPreview()
                onOpenMultiView()
            }
        )
    }

    // Shown only while both the target group and the delete flag are set. Cancel and confirm go
    // straight to the view model.
    uiState.groupToDelete?.let { category ->
        if (uiState.showDeleteGroupDialog) {
            LiveDeleteGroupDialog(
                labels = LiveDeleteGroupDialogLabels(
                    title = stringResource(R.string.home_delete_group_title),
                    body = stringResource(R.string.home_delete_group_body, category.name),
                    cancel = stringResource(R.string.home_delete_group_cancel),
                    confirm = stringResource(R.string.home_delete_group_confirm)
                ),
                onDismiss = viewModel::cancelDeleteGroup,
                onConfirm = viewModel::confirmDeleteGroup
            )
        }
    }
}
