/*
 * Renders the Trakt account block of the settings screen from the flows of an injected
 * `TraktSettingsViewModel`, and sends each button or switch back to one of that model's methods.
 * The `state` value picks between two branches: a connected branch with profile refresh,
 * scrobbling and history-sync switches, history sync, favorites import, disconnect and custom
 * lists; and a signed-out branch with browser sign-in and cancel. The `busy` flag disables every
 * button and switch while it is true. The caller's `modifier` is handed to a different element
 * depending on the state, so whichever control is usable can receive it.
 */
package com.bririro.feature.settings.presentation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.domain.trakt.TraktFavoriteFailure
import com.bririro.domain.trakt.TraktFavoriteImportResult
import com.bririro.domain.trakt.TraktHistorySyncResult
import com.bririro.domain.trakt.TraktMessage
import com.bririro.domain.trakt.TraktSyncFailure
import com.bririro.feature.settings.R

@Composable
fun TraktSettingsSection(
    modifier: Modifier = Modifier,
    model: TraktSettingsViewModel = hiltViewModel()
) {
    // Each flow is collected with lifecycle awareness, so collection pauses while the screen is
    // below STARTED and the last value is kept; any emission recomposes the whole section.
    val state by model.state.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    val failed by model.failed.collectAsStateWithLifecycle()
    val browserUnavailable by model.browserUnavailable.collectAsStateWithLifecycle()
    val syncResult by model.syncResult.collectAsStateWithLifecycle()
    val favoriteImportResult by model.favoriteImportResult.collectAsStateWithLifecycle()
    val scrobblingEnabled by model.scrobblingEnabled.collectAsStateWithLifecycle()
    val historySyncEnabled by model.historySyncEnabled.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Text colours come from the design-token roles: primary for status and username, secondary
    // for details, and error for failures.
    val roles = SettingsDesignTokens.colors(AppColors.current)

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The status line reflects only `connected`, so a pending browser sign-in still reads as
        // disconnected.
        Text(
            stringResource(if (state.connected) R.string.trakt_connected else R.string.trakt_disconnected),
            color = roles.primaryText,
            // With no usable button, the status text takes the focus modifier instead
            modifier = if (!state.configured && !state.connected) {
                modifier.focusable()
            } else {
                Modifier
            }
        )

        // Username and every profile field are optional; a null value drops its line rather than
        // showing an empty label.
        state.username?.let { username ->
            Text(username, color = roles.primaryText)
        }

        state.profile?.let { profile ->
            profile.name?.let { name ->
                Text(
                    stringResource(R.string.trakt_profile_name, name),
                    color = roles.secondaryText
                )
            }
            profile.location?.let { location ->
                Text(
                    stringResource(R.string.trakt_profile_location, location),
                    color = roles.secondaryText
                )
            }
            // Only the first ten characters of `joinedAt` are shown, so a 24-character value shows
            // its first 10; a shorter value is shown whole.
            profile.joinedAt?.let { joinedAt ->
                Text(
                    stringResource(R.string.trakt_profile_joined, joinedAt.take(10)),
                    color = roles.secondaryText
                )
            }
            profile.gender?.let { gender ->
                Text(
                    stringResource(R.string.trakt_profile_gender, gender),
                    color = roles.secondaryText
                )
            }
            profile.age?.let { age ->
                Text(
                    stringResource(R.string.trakt_profile_age, age),
                    color = roles.secondaryText
                )
            }
            // VIP is a plain boolean, so it adds a fixed label only when true and has no value to
            // format.
            if (profile.vip) {
                Text(stringResource(R.string.trakt_profile_vip), color = roles.secondaryText)
            }
            profile.about?.let { about ->
                Text(
                    stringResource(R.string.trakt_profile_about, about),
                    color = roles.secondaryText
                )
            }
        }

        // This hint depends only on `configured`; if `message` is also CONFIGURATION_REQUIRED, the
        // same string appears twice, once in secondary and once in error colour.
        if (!state.configured) {
            Text(
                stringResource(R.string.trakt_configuration_required),
                color = roles.secondaryText
            )
        }
        // Each model message maps to its own string in error colour, and null adds nothing; the
        // message is read from `state`, separate from the flags below.
        when (state.message) {
            null -> Unit
            TraktMessage.CONFIGURATION_REQUIRED ->
                Text(stringResource(R.string.trakt_configuration_required), color = roles.error)
            TraktMessage.RECONNECT_REQUIRED ->
                Text(stringResource(R.string.trakt_reconnect_required), color = roles.error)
            TraktMessage.RATE_LIMITED ->
                Text(stringResource(R.string.trakt_rate_limited), color = roles.error)
            TraktMessage.NETWORK_ERROR ->
                Text(stringResource(R.string.trakt_network_error), color = roles.error)
            TraktMessage.SIGN_IN_FAILED ->
                Text(stringResource(R.string.trakt_sign_in_failed), color = roles.error)
        }
        // `failed` is a separate flow from `state.message`, so with SIGN_IN_FAILED set in both,
        // the sign-in failure text appears twice.
        if (failed) {
            Text(stringResource(R.string.trakt_sign_in_failed), color = roles.error)
        }
        // Shown in secondary colour, not error colour, whenever the model has set
        // `browserUnavailable`.
        if (browserUnavailable) {
            Text(stringResource(R.string.trakt_browser_required), color = roles.secondaryText)
        }
        // Every control below this point requires a connected account; the else branch holds only
        // sign-in and cancel.
        if (state.connected) {
            // While connected, this refresh button carries the caller's modifier.
            Button(
                onClick = model::profile,
                enabled = !busy,
                modifier = modifier
            ) {
                Text(stringResource(R.string.trakt_profile_refresh))
            }
            // Both switches show a text value next to the toggle, and both are locked while `busy`
            // so a toggle cannot overlap a running operation.
            SwitchSettingsRow(
                label = stringResource(R.string.trakt_scrobbling_setting),
                value = stringResource(
                    if (scrobblingEnabled) R.string.trakt_setting_enabled
                    else R.string.trakt_setting_disabled
                ),
                checked = scrobblingEnabled,
                onCheckedChange = model::setScrobblingEnabled,
                enabled = !busy
            )
            SwitchSettingsRow(
                label = stringResource(R.string.trakt_history_sync_setting),
                value = stringResource(
                    if (historySyncEnabled) R.string.trakt_setting_enabled
                    else R.string.trakt_setting_disabled
                ),
                checked = historySyncEnabled,
                onCheckedChange = model::setHistorySyncEnabled,
                enabled = !busy
            )
            Text(
                stringResource(R.string.trakt_sync_description),
                color = roles.secondaryText
            )
            // Manual sync needs the history-sync switch on as well as `busy` false, so turning the
            // switch off also disables this button.
            Button(
                onClick = model::syncHistory,
                enabled = !busy && historySyncEnabled
            ) {
                Text(stringResource(R.string.trakt_sync_history))
            }
            // The result is bound to a local `val` because `syncResult` is a delegated property,
            // which Kotlin cannot smart-cast in the `is` branches.
            when (val result = syncResult) {
                is TraktHistorySyncResult.Success -> Text(
                    stringResource(
                        R.string.trakt_sync_complete,
                        result.imported,
                        result.uploaded,
                        result.unchanged,
                        result.unmatched,
                        result.skipped
                    ),
                    color = roles.secondaryText
                )
                is TraktHistorySyncResult.Failure -> Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        stringResource(
                            when (result.reason) {
                                // Only READ_LIMIT and INCOGNITO have dedicated texts; every other
                                // failure reason falls back to the generic sync-failed string.
                                TraktSyncFailure.READ_LIMIT -> R.string.trakt_sync_limit
                                TraktSyncFailure.INCOGNITO -> R.string.trakt_sync_incognito
                                else -> R.string.trakt_sync_failed
                            }
                        ),
                        color = roles.error
                    )
                    // A failed sync can still report partial progress. The count is passed twice:
                    // once to choose the plural form and once as the format argument. For example,
                    // 1 selects the singular form and fills in "1"; 0 hides the line.
                    if (result.imported > 0) {
                        Text(
                            pluralStringResource(
                                R.plurals.trakt_sync_imported_count,
                                result.imported,
                                result.imported
                            ),
                            color = roles.secondaryText
                        )
                    }
                }
                null -> Unit
            }
            // The safe cast yields null for a Failure or an absent result, and `== true` treats
            // that null as false, so the note appears only after a successful sync that reports
            // `moreUploads`.
            if ((syncResult as? TraktHistorySyncResult.Success)?.moreUploads == true) {
                Text(
                    stringResource(R.string.trakt_sync_more_uploads),
                    color = roles.secondaryText
                )
            }
            // Favorites import is not tied to the history-sync switch; only `busy` gates it.
            Button(
                onClick = model::importFavorites,
                enabled = !busy
            ) {
                Text(stringResource(R.string.trakt_import_favorites))
            }
            // Same local binding as for the sync result. Each failure string, dedicated or
            // generic, receives `result.imported` as its format argument.
            when (val result = favoriteImportResult) {
                is TraktFavoriteImportResult.Success -> Text(
                    stringResource(
                        R.string.trakt_import_favorites_result,
                        result.imported,
                        result.alreadyPresent,
                        result.unmatched,
                        result.skipped
                    ),
                    color = roles.secondaryText
                )
                is TraktFavoriteImportResult.Failure -> Text(
                    stringResource(
                        when (result.reason) {
                            // Four reasons get dedicated texts; any other reason uses the generic
                            // import-failed string.
                            TraktFavoriteFailure.DISCONNECTED ->
                                R.string.trakt_favorites_connect_first
                            TraktFavoriteFailure.INCOGNITO ->
                                R.string.trakt_favorites_incognito
                            TraktFavoriteFailure.NO_ACTIVE_PROVIDER ->
                                R.string.trakt_favorites_provider_required
                            TraktFavoriteFailure.READ_LIMIT ->
                                R.string.trakt_favorites_too_large
                            else -> R.string.trakt_favorites_import_failed
                        },
                        result.imported
                    ),
                    color = roles.error
                )
                null -> Unit
            }
            Button(
                onClick = model::disconnect,
                enabled = !busy
            ) {
                Text(stringResource(R.string.trakt_disconnect))
            }
            // Custom list settings are composed only while connected, so disconnecting removes
            // them from the composition.
            TraktCustomListsSettings()
        } else {
            // The model receives a callback and calls it with a URL, which this code opens through
            // an ACTION_VIEW intent using the composable's context.
            Button(
                onClick = {
                    model.connect { url ->
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                },
                enabled = state.configured && !busy && !state.connecting,
                modifier = if (state.configured && !state.connecting) modifier else Modifier
            ) {
                Text(stringResource(R.string.trakt_start_sign_in))
            }
            // While a browser sign-in is pending, the instructions and cancel button appear below
            // the disabled sign-in button, and cancel takes the caller's modifier.
            if (state.connecting) {
                Text(
                    stringResource(R.string.trakt_complete_browser),
                    color = roles.secondaryText
                )
                Button(
                    onClick = model::cancel,
                    enabled = !busy,
                    modifier = modifier
                ) {
                    Text(stringResource(R.string.trakt_cancel))
                }
            }
        }
    }
}
