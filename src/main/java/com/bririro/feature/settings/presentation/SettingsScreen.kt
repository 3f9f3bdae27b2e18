package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.design.AppColors
import com.bririro.feature.settings.R

/**
 * The settings screen: the stored providers, the active one marked, and the playback preferences.
 */
@Composable
fun SettingsScreen(
    backupImportUri: String?,
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    scaffold(
        AppDestination.Settings(backupImportUri),
        stringResource(R.string.settings_title),
        "",
        rememberIsTelevisionDevice(),
        true
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)
        ) {
            item { SettingsSectionTitle(stringResource(R.string.settings_providers)) }
            if (uiState.providers.isEmpty()) {
                item {
                    SettingsRow(
                        label = stringResource(R.string.settings_no_providers),
                        value = stringResource(R.string.settings_no_providers_subtitle)
                    )
                }
            }
            uiState.providers.forEach { provider ->
                item(key = "provider_${provider.id}") {
                    SettingsRow(
                        label = provider.name,
                        value = if (provider.id == uiState.activeProviderId) stringResource(R.string.settings_active) else provider.serverUrl
                    )
                }
            }
            item { SettingsSectionTitle(stringResource(R.string.settings_playback)) }
            item {
                SwitchSettingsRow(
                    label = stringResource(R.string.settings_live_clock),
                    value = stringResource(R.string.settings_live_clock_subtitle),
                    checked = uiState.playerLiveClockEnabled,
                    onCheckedChange = viewModel::setPlayerLiveClockEnabled
                )
            }
            item {
                SwitchSettingsRow(
                    label = stringResource(R.string.settings_media_session),
                    value = stringResource(R.string.settings_media_session_subtitle),
                    checked = uiState.playerMediaSessionEnabled,
                    onCheckedChange = viewModel::setPlayerMediaSessionEnabled
                )
            }
            item {
                SwitchSettingsRow(
                    label = stringResource(R.string.settings_incognito_mode),
                    value = stringResource(R.string.settings_incognito_mode_subtitle),
                    checked = uiState.incognitoMode,
                    onCheckedChange = { viewModel.toggleIncognitoMode() }
                )
            }
        }
    }
}

@Composable
private fun SettingsSectionTitle(title: String) {
    Text(
        text = title,
        color = SettingsDesignTokens.colors(AppColors.current).secondaryText,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(top = SettingsDesignTokens.space12)
    )
}
