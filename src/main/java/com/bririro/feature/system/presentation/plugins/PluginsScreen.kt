/*
 * Draws the plugin screen inside a scaffold that the caller supplies, reading PluginsViewModel's
 * state and sending every user action through one PluginsActions bundle of its methods. The
 * scaffold body shows the plugin list, or that plugin's configuration form while
 * uiState.configuration is set. A status message sits above either one and clears itself after a
 * delay. Installing starts from the list, either through the system document picker for an APK
 * file or through a dialog; the dialog's URL text lives in the view model, while whether it is
 * open is local to this composable. Buttons that start work are disabled while an install runs or
 * a plugin is busy.
 */
package com.bririro.feature.system.presentation.plugins

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.components.TvOutlinedTextField
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.design.AppColors
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.interaction.TvButton
import com.bririro.feature.system.api.InstalledBririRoPlugin
import com.bririro.feature.system.api.PluginConfigurationSnapshot
import com.bririro.feature.system.api.PluginDiscoveryState
import kotlinx.coroutines.delay

/**
 * Passed as the only MIME type to the document picker, so it offers APK files.
 */
private const val APK_MIME_TYPE = "application/vnd.android.package-archive"
/**
 * How long a message stays before clearMessage runs: 4,000 ms, that is four seconds.
 */
private const val MESSAGE_DURATION_MS = 4_000L

/**
 * The installed plugins, or the configuration of one of them while it is open.
 */
@Composable
fun PluginsScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    viewModel: PluginsViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes when it comes back.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on viewModel, so the bundle of method references is built once per view model and
    // stays the same object across recompositions.
    val actions = remember(viewModel) {
        PluginsActions(
            onUpdateInstallUrl = viewModel::updateInstallUrl,
            onInstallFromLocalUri = viewModel::installFromLocalUri,
            onInstallFromUrl = viewModel::installFromUrl,
            onRefreshPlugins = viewModel::refreshPlugins,
            onSetPluginEnabled = viewModel::setPluginEnabled,
            onOpenPluginConfiguration = viewModel::openPluginConfiguration,
            onClosePluginConfiguration = viewModel::closePluginConfiguration,
            onRefreshPluginConfiguration = viewModel::refreshPluginConfiguration,
            onSavePluginConfiguration = viewModel::savePluginConfiguration,
            onUpdateConfigurationValue = viewModel::updateConfigurationValue,
            onRunConfigurationAction = viewModel::runConfigurationAction,
            onClearMessage = viewModel::clearMessage
        )
    }
    // OpenDocument hands back null when the picker is cancelled, and then nothing is installed.
    val apkPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) actions.onInstallFromLocalUri(uri)
    }
    // Held with remember rather than in uiState, so only this composition knows whether the dialog
    // is open.
    var showInstallUrlDialog by remember { mutableStateOf(false) }

    // A message stays for a few seconds; a newer one restarts the wait.
    LaunchedEffect(uiState.message) {
        // When clearMessage sets the message to null, the effect restarts with null and stops
        // here. If the same text is set again while it is still shown, the key does not change, so
        // the wait does not restart.
        if (uiState.message != null) {
            delay(MESSAGE_DURATION_MS)
            actions.onClearMessage()
        }
    }

    // The subtitle comes from discoveryLabel, so it follows discovery progress and the plugin
    // count.
    scaffold(AppDestination.Plugins, "Plugins", discoveryLabel(uiState), rememberIsTelevisionDevice(), true) {
        uiState.message?.let { message ->
            StatusPill(label = message, modifier = Modifier.padding(bottom = 12.dp))
        }
        // Copied to a local so that the null check smart-casts; a property read through the
        // delegated uiState cannot be smart-cast.
        val configuration = uiState.configuration
        if (configuration != null) {
            PluginConfigurationContent(configuration, uiState, actions)
        } else {
            PluginsListContent(
                uiState = uiState,
                actions = actions,
                onInstallUrlClick = { showInstallUrlDialog = true },
                onInstallFileClick = { apkPicker.launch(arrayOf(APK_MIME_TYPE)) }
            )
        }
    }

    // Composed outside the scaffold body, so it does not depend on which content branch is
    // showing.
    if (showInstallUrlDialog) {
        // onInstall closes the dialog right after asking for the install, without waiting for the
        // result; the outcome arrives later as a message.
        PluginInstallUrlDialog(
            url = uiState.installUrl,
            isInstalling = uiState.isInstalling,
            onUrlChange = actions.onUpdateInstallUrl,
            onInstall = {
                actions.onInstallFromUrl()
                showInstallUrlDialog = false
            },
            onDismiss = { showInstallUrlDialog = false }
        )
    }
}

/**
 * Builds the scaffold subtitle. LOADING gives fixed text and READY gives the count. The other
 * three states show the status message, falling back to the count when it is blank, so ERROR with
 * an empty message and two plugins reads "2 installed". The when has no else branch, so any new
 * PluginDiscoveryState value has to be handled here.
 */
private fun discoveryLabel(uiState: PluginsUiState): String {
    val status = uiState.discoveryStatus
    return when (status.state) {
        PluginDiscoveryState.LOADING -> "Looking for plugins…"
        PluginDiscoveryState.READY -> "${uiState.plugins.size} installed"
        PluginDiscoveryState.PARTIAL,
        PluginDiscoveryState.TIMED_OUT,
        PluginDiscoveryState.ERROR -> status.message.ifBlank { "${uiState.plugins.size} installed" }
    }
}

/**
 * Lists the install and refresh buttons first, then an empty row once discovery has finished with
 * no plugins, then one entry per plugin. The rows that are not plugins have fixed string keys.
 */
@Composable
private fun PluginsListContent(
    uiState: PluginsUiState,
    actions: PluginsActions,
    onInstallUrlClick: () -> Unit,
    onInstallFileClick: () -> Unit
) {
    val plugins = uiState.plugins
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item(key = "actions") {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both install buttons are disabled during an install, while refresh stays
                // enabled.
                TvButton(
                    onClick = onInstallUrlClick,
                    enabled = !uiState.isInstalling,
                    content = `ComposableSingletons$PluginsScreenKt`.`getLambda$109319262`()
                )
                TvButton(
                    onClick = actions.onRefreshPlugins,
                    content = `ComposableSingletons$PluginsScreenKt`.`getLambda$1763835478`()
                )
                TvButton(
                    onClick = onInstallFileClick,
                    enabled = !uiState.isInstalling,
                    content = `ComposableSingletons$PluginsScreenKt`.`getLambda$_1694336875`()
                )
            }
        }
        item(key = "actions_gap", content = `ComposableSingletons$PluginsScreenKt`.`getLambda$1566736886`())
        // The empty row is skipped while discovery is LOADING, so it appears only after a lookup
        // has ended with nothing found.
        if (plugins.isEmpty() && uiState.discoveryStatus.state != PluginDiscoveryState.LOADING) {
            item(key = "empty", content = `ComposableSingletons$PluginsScreenKt`.`getLambda$1726745275`())
        }
        // Each plugin's key is "packageName/serviceClassName", for example
        // "com.example.x/SyncService". LazyColumn requires unique keys, so two entries with the
        // same package and service class would clash.
        items(
            count = plugins.size,
            key = PluginsItemKey({ "${it.packageName}/${it.serviceClassName}" }, plugins),
            contentType = PluginsItemContentType({ "plugin" }, plugins),
            itemContent = PluginItemContent(plugins, uiState, actions).let { content -> { index -> content(this, index) } }
        )
        item(key = "end_gap", content = `ComposableSingletons$PluginsScreenKt`.`getLambda$1699783388`())
    }
}

/**
 * One plugin: its name, description and state, the switch that enables it, and Configure.
 * isActiveOwner marks the plugin a request is running for.
 */
@Composable
internal fun PluginCard(
    plugin: InstalledBririRoPlugin,
    isActiveOwner: Boolean,
    onEnabledChanged: (Boolean) -> Unit,
    onOpenConfiguration: () -> Unit
) {
    // The card whose plugin is busy gets the emphasis container colour; every other card gets the
    // elevated one.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        colors = SurfaceDefaults.colors(
            containerColor = if (isActiveOwner) AppColors.surfaceEmphasis else AppColors.surfaceElevated
        ),
        shape = RoundedCornerShape(16.dp)
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = plugin.displayName,
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.titleMedium
                )
                // A blank description gets no row at all; any other description is cut to two
                // lines with an ellipsis.
                if (plugin.manifest.description.isNotBlank()) {
                    Text(
                        text = plugin.manifest.description,
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // Blank parts are dropped before joining. Package "a.b" with version "1.2" reads
                // "a.b · 1.2", and with a blank version it reads just "a.b".
                Text(
                    text = listOf(plugin.packageName, plugin.manifest.versionName).filter { it.isNotBlank() }
                        .joinToString(" · "),
                    color = AppColors.textTertiary,
                    style = MaterialTheme.typography.labelSmall
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A blank statusLabel falls back to "Ready" for READY and to "No answer" for
                    // any other state. The pill colour depends on the state alone, even when a
                    // label is given: success for READY and warning otherwise.
                    StatusPill(
                        label = plugin.statusLabel.ifBlank {
                            if (plugin.discoveryState == PluginDiscoveryState.READY) "Ready" else "No answer"
                        },
                        containerColor = if (plugin.discoveryState == PluginDiscoveryState.READY) {
                            AppColors.success
                        } else {
                            AppColors.warning
                        }
                    )
                    if (isActiveOwner) {
                        StatusPill(label = "Working…", containerColor = AppColors.brandMuted)
                    }
                }
                if (plugin.statusDetail.isNotBlank()) {
                    Text(
                        text = plugin.statusDetail,
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The switch and the configure button are disabled only while isActiveOwner is true,
            // so a plugin that is already working cannot be sent a second request from its own
            // card.
            Switch(
                checked = plugin.isEnabled,
                onCheckedChange = onEnabledChanged,
                enabled = !isActiveOwner
            )
            TvButton(
                onClick = onOpenConfiguration,
                enabled = !isActiveOwner,
                content = `ComposableSingletons$PluginsScreenKt`.`getLambda$_2020797951`()
            )
        }
    }
}

/**
 * Shows the open configuration. It has a header with the plugin name and three buttons, one item
 * per schema section with a text field for each of its fields, and a row of the schema's actions
 * when there are any.
 */
@Composable
private fun PluginConfigurationContent(
    configuration: PluginConfigurationSnapshot,
    uiState: PluginsUiState,
    actions: PluginsActions
) {
    // busy is true while any plugin has a request running, not only this one. It then disables
    // refresh, save and every action button; only the first header button, which closes the form,
    // stays enabled.
    val busy = uiState.activePluginOwner != null
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item(key = "header") {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = configuration.plugin.displayName,
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.headlineSmall
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    TvButton(
                        onClick = actions.onClosePluginConfiguration,
                        content = `ComposableSingletons$PluginsScreenKt`.`getLambda$_712168127`()
                    )
                    TvButton(
                        onClick = actions.onRefreshPluginConfiguration,
                        enabled = !busy,
                        content = `ComposableSingletons$PluginsScreenKt`.`getLambda$_1469764566`()
                    )
                    TvButton(
                        onClick = actions.onSavePluginConfiguration,
                        enabled = !busy,
                        content = `ComposableSingletons$PluginsScreenKt`.`getLambda$953341001`()
                    )
                }
            }
        }
        // Section keys are "section_" plus the section id, so section ids must differ within a
        // schema for the LazyColumn keys to stay unique.
        configuration.schema.sections.forEach { section ->
            item(key = "section_${section.id}") {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = section.title,
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.titleMedium
                    )
                    if (section.description.isNotBlank()) {
                        Text(
                            text = section.description,
                            color = AppColors.textSecondary,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Each field's text comes from configurationValues by field id, and an id that
                    // is missing shows as empty. Loaded values that were not JSON primitives never
                    // enter that map, so they also start empty. Each edit goes straight back to
                    // the view model under its field id.
                    section.fields.forEach { field ->
                        TvOutlinedTextField(
                            value = uiState.configurationValues[field.id].orEmpty(),
                            onValueChange = { actions.onUpdateConfigurationValue(field.id, it) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { androidx.compose.material3.Text(field.label) },
                            singleLine = true,
                            colors = { focused -> pluginTextFieldColors(focused) }
                        )
                        if (field.description.isNotBlank()) {
                            Text(
                                text = field.description,
                                color = AppColors.textTertiary,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            }
        }
        // The actions row is left out entirely when the schema lists no actions.
        if (configuration.schema.actions.isNotEmpty()) {
            item(key = "configuration_actions") {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    configuration.schema.actions.forEach { action ->
                        TvButton(onClick = { actions.onRunConfigurationAction(action) }, enabled = !busy) {
                            Text(action.label)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The field shows the raw text, but the install button's enabled check and the call to submitUrl
 * use the trimmed text, so a URL of only spaces counts as empty.
 */
@Composable
private fun PluginInstallUrlDialog(
    url: String,
    isInstalling: Boolean,
    onUrlChange: (String) -> Unit,
    onInstall: () -> Unit,
    onDismiss: () -> Unit
) {
    // This is null when no keyboard controller is present; submitUrl then skips hiding the
    // keyboard.
    val keyboardController = LocalSoftwareKeyboardController.current
    val normalizedUrl = url.trim()
    PremiumDialog(
        title = "Install plugin from URL",
        onDismiss = onDismiss,
        footer = {
            TvButton(
                onClick = { submitUrl(isInstalling, normalizedUrl, keyboardController, onInstall) },
                enabled = !isInstalling && normalizedUrl.isNotEmpty(),
                content = `ComposableSingletons$PluginsScreenKt`.`getLambda$109319262`()
            )
        }
    ) {
        TvOutlinedTextField(
            value = url,
            onValueChange = onUrlChange,
            modifier = Modifier.fillMaxWidth(),
            label = `ComposableSingletons$PluginsScreenKt`.`getLambda$2054150518`(),
            singleLine = true,
            colors = { focused -> pluginTextFieldColors(focused) }
        )
    }
}

/**
 * Only the unfocused border depends on focused: true gives the brand colour and false gives the
 * outline colour. All the other colours are fixed.
 */
@Composable
private fun pluginTextFieldColors(focused: Boolean): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = AppColors.textPrimary,
    unfocusedTextColor = AppColors.textPrimary,
    focusedContainerColor = AppColors.surface,
    unfocusedContainerColor = AppColors.surface,
    cursorColor = AppColors.brand,
    focusedBorderColor = AppColors.brand,
    unfocusedBorderColor = if (focused) AppColors.brand else AppColors.outline,
    focusedLabelColor = AppColors.brand,
    unfocusedLabelColor = AppColors.textSecondary
)

/**
 * Starts the install unless one runs or there is no URL, hiding the keyboard first.
 */
internal fun submitUrl(
    isInstalling: Boolean,
    url: String,
    keyboardController: SoftwareKeyboardController?,
    onInstall: () -> Unit
) {
    // Matches the button's enabled check. When an install is running or the URL is blank, it
    // returns without touching the keyboard or calling onInstall.
    if (isInstalling || url.isBlank()) return
    // The keyboard is hidden before onInstall runs; on this screen, onInstall also closes the
    // dialog.
    keyboardController?.hide()
    onInstall()
}
