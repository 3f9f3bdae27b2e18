/*
 * Supplies the live feature with three composable lambdas: its home screen, its EPG screen and its
 * add-to-group dialog. The screen lambdas turn the feature's channel and archive callbacks into
 * request objects and pass them to the callbacks they receive. Both screens wrap their content in
 * an AppScreenScaffold with a top-bar chrome, a television layout and no header. The dialog lambda
 * is handed to the home screen. It is read inside the lambda body, so it is read when the
 * composable runs, after the object's properties are set.
 */
package com.bririro.app.navigation.graph

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bririro.app.live.rememberAppLiveMultiViewPlannerContent
import com.bririro.app.navigation.AppRouteCodec
import com.bririro.app.ui.components.dialogs.AddToGroupDialog
import com.bririro.app.ui.components.shell.AppNavigationChrome
import com.bririro.app.ui.components.shell.AppScreenScaffold
import com.bririro.core.navigation.AppDestination
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Program
import com.bririro.domain.playback.isArchivePlayable
import com.bririro.feature.live.api.LiveAddToGroupDialogRequest
import com.bririro.feature.live.api.LiveArchivePlaybackRequest
import com.bririro.feature.live.api.LiveChannelPlaybackRequest
import com.bririro.feature.live.epg.LiveEpgScreen
import com.bririro.feature.live.home.LiveHomeScreen

// Composable content handed to the live feature graph for its home, EPG and add-to-group screens.
internal object ComposableSingletonsLiveGraph {
    /**
     * Each adapter is wrapped in remember and keyed on the callback it closes over, so
     * LiveHomeScreen gets the same lambda on every recomposition until that callback changes. With
     * a null category, the request carries a null category id, false for the virtual flag (null ==
     * true is false), and a return route encoded from LiveTv(null). The provider id is likewise
     * null when no provider is passed. Tapping multi-view only navigates to the "multi_view"
     * route.
     */
    val liveHomeScreen: @Composable (Long?, (LiveChannelPlaybackRequest) -> Unit, (String) -> Unit) -> Unit = { categoryId, onPlaybackRequested, onNavigate ->
        val plannerContent = rememberAppLiveMultiViewPlannerContent()
        val onOpenMultiView = remember(onNavigate) {
            { onNavigate("multi_view") }
        }
        LiveHomeScreen(
            remember(onPlaybackRequested) {
                { channel: Channel, category: Category?, provider: LegacyProvider?, focusedChannelId: Long?, secondaryChannelId: Long? ->
                    onPlaybackRequested(
                        LiveChannelPlaybackRequest(
                            channel,
                            category?.id,
                            provider?.id,
                            category?.isVirtual == true,
                            focusedChannelId,
                            secondaryChannelId,
                            AppRouteCodec.encode(AppDestination.LiveTv(category?.id))
                        )
                    )
                }
            },
            onNavigate,
            onOpenMultiView,
            { route, title, subtitle, content ->
                AppScreenScaffold(
                    currentRoute = route,
                    title = title,
                    subtitle = subtitle,
                    chrome = AppNavigationChrome.TopBar,
                    onNavigate = onNavigate,
                    isTelevisionLayout = true,
                    showHeader = false,
                    content = content
                )
            },
            plannerContent.content,
            addToGroupDialog,
            plannerContent.isChannelQueued,
            "live_tv",
            categoryId
        )
    }
    /**
     * Unlike the home screen, the EPG adapter takes the provider id from channel.providerId and
     * always passes null as the secondary channel. It forwards the return route the screen
     * supplies instead of encoding one. The scaffold shows a back action only while focus mode is
     * enabled.
     */
    val liveEpgScreen: @Composable (Long?, Long?, Boolean, (LiveChannelPlaybackRequest) -> Unit, (LiveArchivePlaybackRequest) -> Unit, (String) -> Unit) -> Unit = { categoryId, channelId, isVirtualCategory, onChannelPlaybackRequested, onArchivePlaybackRequested, onNavigate ->
        LiveEpgScreen(
            "epg",
            categoryId,
            channelId,
            isVirtualCategory,
            remember(onChannelPlaybackRequested) {
                { channel: Channel, returnCategoryId: Long, isVirtual: Boolean, focusedChannelId: Long?, returnRoute: String ->
                    onChannelPlaybackRequested(
                        LiveChannelPlaybackRequest(
                            channel,
                            returnCategoryId,
                            channel.providerId,
                            isVirtual,
                            focusedChannelId,
                            null,
                            returnRoute
                        )
                    )
                }
            },
            remember(onArchivePlaybackRequested) {
                { channel: Channel, program: Program, returnCategoryId: Long, isVirtual: Boolean, focusedChannelId: Long?, returnRoute: String ->
                    if (channel.isArchivePlayable(program)) {
                        // The archive request is built only when isArchivePlayable accepts this
                        // channel and programme. Otherwise the callback returns without doing
                        // anything, and the screen gets no signal that nothing was opened.
                        onArchivePlaybackRequested(
                            LiveArchivePlaybackRequest(
                                channel,
                                program,
                                returnCategoryId,
                                isVirtual,
                                focusedChannelId,
                                returnRoute
                            )
                        )
                    }
                }
            },
            onNavigate,
            { route, title, subtitle, focusModeEnabled, content ->
                AppScreenScaffold(
                    currentRoute = route,
                    title = title,
                    subtitle = subtitle,
                    chrome = AppNavigationChrome.TopBar,
                    onNavigate = onNavigate,
                    isTelevisionLayout = true,
                    hasBackAction = focusModeEnabled,
                    showHeader = false,
                    content = content
                )
            }
        )
    }
    /**
     * Copies the request's fields one to one onto AddToGroupDialog. The names differ in two
     * places: onAddToSplitView drives the multi-view queue action, and onMoveM3uVodToMovies drives
     * the move-channel action.
     */
    val addToGroupDialog: @Composable (LiveAddToGroupDialogRequest) -> Unit = { request ->
        AddToGroupDialog(
            contentTitle = request.channelName,
            channel = request.channel,
            groups = request.customGroups,
            isFavorite = request.isFavorite,
            memberOfGroups = request.channelGroupIds,
            onDismiss = request.onDismiss,
            onToggleFavorite = request.onToggleFavorite,
            onAddToGroup = request.onAddToGroup,
            onRemoveFromGroup = request.onRemoveFromGroup,
            onCreateGroup = request.onCreateGroup,
            isQueuedInMultiView = request.isQueuedForMultiView,
            onQueueMultiView = request.onAddToSplitView,
            onRemoveFromRecent = request.onRemoveFromRecent,
            onHideChannel = request.onHideChannel,
            onMoveChannel = request.onMoveM3uVodToMovies
        )
    }
}
