/*
 * Builds the add-or-edit provider screen and keeps the form text in saveable Compose state, apart
 * from the view model's uiState. Three effects can fill that text: loadForEdit for an existing
 * provider, importM3uUri for a document passed in the route, and the fields a phone sends through
 * pairing. Save hands the current text to viewModel.save. The view model's state then drives the
 * validation text, the Stalker dialogs and the final dialog, whose button calls onComplete. Back
 * asks before dropping a non-blank draft and stops being intercepted once a provider is saved.
 */
package com.bririro.feature.provider.setup

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.theme.errorColor
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.textPrimary
import com.bririro.core.ui.theme.textTertiary
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.ProviderEpgSyncMode
import com.bririro.domain.model.ProviderXtreamLiveSyncMode
import com.bririro.domain.model.StalkerCatalogMode
import com.bririro.feature.provider.R
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds a provider: the source types on the left, the chosen type's form on the right, advanced
 * options and phone pairing below it. importUri (an M3U document opened with the app) is copied
 * into the app's storage and selected in the file tab. onComplete leaves the screen once the
 * provider is stored; Back with a draft asks before dropping it.
 */
@Composable
fun ProviderSetupScreen(
    importUri: String?,
    providerId: Long? = null,
    onBack: () -> Unit,
    onComplete: () -> Unit,
    onRestoreBackup: () -> Unit,
    viewModel: ProviderSetupViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The State object is kept as well as its value. onSourceTypeSelected then reads the state
    // current at click time, not the value captured in this composition.
    val stateFlow = viewModel.uiState.collectAsState()
    val uiState = stateFlow.value
    // The tab, the field texts and the advanced toggle use rememberSaveable and survive
    // recreation. fileImportError and showDiscardDraft use plain remember and reset when the
    // screen is recreated.
    val selectedTab = rememberSaveable { mutableStateOf(0) }
    val name = rememberSaveable { mutableStateOf("") }
    val serverUrl = rememberSaveable { mutableStateOf("") }
    val username = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val macAddress = rememberSaveable { mutableStateOf("") }
    val m3uUrl = rememberSaveable { mutableStateOf("") }
    val fileImportError = remember { mutableStateOf<String?>(null) }
    val showAdvanced = rememberSaveable { mutableStateOf(false) }
    val showDiscardDraft = remember { mutableStateOf(false) }
    // Resolved here because importM3uUri runs outside composition, where stringResource cannot be
    // called.
    val fileImportFailedMessage = stringResource(R.string.setup_file_import_failed)
    // Imports run in the composition's coroutine scope, so an import still copying is cancelled if
    // the screen leaves composition.
    val import: (Uri) -> Unit = { uri ->
        scope.launch { importM3uUri(context, uri, viewModel, m3uUrl, name, fileImportError, fileImportFailedMessage) }
    }
    // OpenDocument yields null when the picker is cancelled, and that case does nothing.
    val documentPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(import) }

    // Keyed on providerId, so the stored form is loaded for each distinct provider. With no id, or
    // a null result from loadForEdit, the fields stay as they are.
    LaunchedEffect(providerId) {
        val form = providerId?.let { viewModel.loadForEdit(it) } ?: return@LaunchedEffect
        name.value = form.name
        serverUrl.value = form.serverUrl
        username.value = form.username
        password.value = form.password
        macAddress.value = form.macAddress
        m3uUrl.value = form.m3uUrl
    }
    // Starts the same import a picked file would, once for each distinct importUri.
    LaunchedEffect(importUri) {
        importUri?.let { import(Uri.parse(it)) }
    }
    // Keyed on the received map, so each new delivery is applied once. Only keys present replace a
    // field; a map holding just m3u leaves the typed name alone. consumePairedFields is called
    // after the copy.
    LaunchedEffect(uiState.phonePairing.received) {
        val fields = uiState.phonePairing.received ?: return@LaunchedEffect
        fields["name"]?.let { name.value = it }
        fields["server"]?.let { serverUrl.value = it }
        fields["username"]?.let { username.value = it }
        fields["password"]?.let { password.value = it }
        fields["mac"]?.let { macAddress.value = it }
        fields["m3u"]?.let { m3uUrl.value = it }
        viewModel.consumePairedFields()
    }
    // A draft means any field with non-blank text; whitespace alone does not count.
    val hasDraft = listOf(name, serverUrl, username, password, macAddress, m3uUrl).any { it.value.isNotBlank() }
    // Once savedProviderId is set, this handler stops intercepting Back while the completion
    // dialog is shown.
    BackHandler(enabled = uiState.savedProviderId == null) {
        // Without a draft, Back calls onBack directly and no dialog appears.
        if (hasDraft) showDiscardDraft.value = true else onBack()
    }

    Row(
        modifier = Modifier.fillMaxSize().background(AppColors.canvas).padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // The left panel's picks go through onSourceTypeSelected, which ignores them while
        // editing. The backup option goes to onRestoreBackup.
        SourceTypeSelectorPanel(
            sourceType = uiState.selectedSourceType,
            isEdit = uiState.isEdit,
            isEditLabel = stringResource(if (uiState.isEdit) R.string.setup_edit_provider else R.string.setup_add),
            onSelect = { type -> onSourceTypeSelected(viewModel, stateFlow, selectedTab, type) },
            onImportClick = onRestoreBackup,
            modifier = Modifier.width(280.dp).fillMaxHeight()
        )
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(stringResource(R.string.setup_shell_eyebrow), style = MaterialTheme.typography.labelSmall, color = textTertiary)
            Text(stringResource(R.string.setup_provider_title), style = MaterialTheme.typography.headlineSmall, color = textPrimary)
            Text(stringResource(R.string.setup_form_subtitle), style = MaterialTheme.typography.bodySmall, color = onSurfaceDim)
            // The name field shows for every source type.
            ProviderTextField(name.value, { name.value = it }, stringResource(R.string.setup_name_placeholder))
            // The fields shown follow selectedSourceType. Text in hidden fields is kept and is
            // still passed to save.
            when (uiState.selectedSourceType) {
                SourceType.XTREAM, SourceType.JELLYFIN -> {
                    ProviderTextField(serverUrl.value, { serverUrl.value = it }, stringResource(R.string.setup_server_url))
                    ProviderTextField(username.value, { username.value = it }, stringResource(R.string.setup_username))
                    ProviderTextField(password.value, { password.value = it }, stringResource(R.string.setup_password), isPassword = true)
                }
                SourceType.STALKER -> {
                    ProviderTextField(serverUrl.value, { serverUrl.value = it }, stringResource(R.string.setup_server_url))
                    ProviderTextField(macAddress.value, { macAddress.value = it }, "MAC address (00:1A:79:…)")
                }
                SourceType.M3U_URL -> ProviderTextField(m3uUrl.value, { m3uUrl.value = it }, stringResource(R.string.setup_m3u))
                SourceType.M3U_FILE -> {
                    Text(
                        text = m3uUrl.value.takeIf { it.startsWith("file://") }?.let { stringResource(R.string.setup_file_replace_hint) + "\n" + it.substringAfterLast('/') }
                            ?: stringResource(R.string.setup_file_browse_hint),
                        style = MaterialTheme.typography.bodySmall,
                        color = onSurfaceDim
                    )
                    // Any MIME type can be picked; importM3uUri copies the content without
                    // checking it.
                    SmallActionButton(stringResource(R.string.setup_choose_file)) { documentPicker.launch(arrayOf("*/*")) }
                    // The import error shows only on the file tab; an import started from the
                    // route may fail while another tab is shown.
                    fileImportError.value?.let { Text(it, color = errorColor, style = MaterialTheme.typography.bodySmall) }
                }
            }
            // validationMessage is a string resource id and is resolved here. errorMessage is
            // shown as given.
            uiState.validationMessage?.let { Text(stringResource(it), color = errorColor, style = MaterialTheme.typography.bodyMedium) }
            uiState.errorMessage?.let { Text(it, color = errorColor, style = MaterialTheme.typography.bodyMedium) }
            // While isLoading is true, the label reads as validating and the button shows its
            // loading state.
            ActionButton(
                text = stringResource(if (uiState.isLoading) R.string.setup_validating else R.string.setup_save),
                loading = uiState.isLoading
            ) {
                // save gets every field at once, including those of source types not currently
                // shown.
                viewModel.save(ProviderSetupForm(name.value, serverUrl.value, username.value, password.value, macAddress.value, m3uUrl.value))
            }
            SmallActionButton(
                stringResource(if (showAdvanced.value) R.string.setup_advanced_options_hide else R.string.setup_advanced_options_show)
            ) { showAdvanced.value = !showAdvanced.value }
            // Advanced options are composed only while shown, but their selections live in the
            // view model and survive hiding.
            if (showAdvanced.value) AdvancedOptions(uiState, viewModel)
            // The pairing section is always shown. Fields it receives arrive through the effect
            // above, not through callbacks here.
            PhonePairingSection(uiState.phonePairing, viewModel)
        }
    }

    // A pending transport challenge opens a dialog. Dismissing it and the go-back button both call
    // DismissStalkerTransportChallengeAction; only the primary button accepts.
    when (uiState.stalkerTransportChallenge) {
        StalkerTransportChallenge.INSECURE_HTTP -> PremiumDialog(
            title = stringResource(R.string.stalker_transport_http_title),
            body = stringResource(R.string.stalker_transport_http_body),
            onDismiss = DismissStalkerTransportChallengeAction(viewModel),
            footer = {
                PremiumDialogFooterButton(stringResource(R.string.stalker_transport_go_back), DismissStalkerTransportChallengeAction(viewModel))
                PremiumDialogFooterButton(stringResource(R.string.stalker_transport_connect_anyway), AcceptStalkerTransportChallengeAction(viewModel), isPrimary = true)
            },
            content = lambda1125742926
        )
        null -> Unit
    }
    // When Stalker verification is inconclusive, repairing and dismissing both dismiss the dialog.
    // Only the primary button saves without verification.
    if (uiState.stalkerVerificationInconclusive) {
        PremiumDialog(
            title = stringResource(R.string.stalker_verification_inconclusive_title),
            body = stringResource(R.string.stalker_verification_inconclusive_body),
            onDismiss = DismissStalkerVerificationInconclusiveAction(viewModel),
            footer = {
                PremiumDialogFooterButton(stringResource(R.string.stalker_repair_connection), DismissStalkerVerificationInconclusiveAction(viewModel))
                PremiumDialogFooterButton(stringResource(R.string.stalker_save_without_verification), SaveStalkerWithoutVerificationAction(viewModel), isPrimary = true)
            },
            content = lambda537951952
        )
    }
    // Cancel and dismiss only hide the dialog. Confirm hides it and then calls onBack, so the
    // draft is left unsaved.
    if (showDiscardDraft.value) {
        PremiumDialog(
            title = stringResource(R.string.setup_discard_draft_title),
            body = stringResource(R.string.setup_discard_draft_body),
            onDismiss = { showDiscardDraft.value = false },
            footer = {
                PremiumDialogFooterButton(stringResource(R.string.setup_discard_draft_cancel), { showDiscardDraft.value = false })
                PremiumDialogFooterButton(stringResource(R.string.setup_discard_draft_confirm), { showDiscardDraft.value = false; onBack() }, isDestructive = true)
            },
            content = lambda74859073
        )
    }
    // Shown once a provider is saved. The title reads as updated when editing and as syncing when
    // the provider is new. Both dismissing and the button call onComplete.
    if (uiState.savedProviderId != null) {
        PremiumDialog(
            title = stringResource(if (uiState.isEdit) R.string.setup_provider_updated_title else R.string.settings_syncing_title),
            body = stringResource(if (uiState.isEdit) R.string.setup_provider_updated_subtitle else R.string.settings_syncing_subtitle),
            onDismiss = onComplete,
            footer = { PremiumDialogFooterButton(stringResource(R.string.settings_syncing_btn), onComplete, isPrimary = true) },
            content = lambda1699022361
        )
    }
}

/**
 * Lists each advanced setting as a run of selectable cards. Each card marks the value uiState
 * holds and sends a click to the matching view model update. EPG sync mode always shows and uses
 * Stalker wording for Stalker. Xtream live sync shows only for Xtream and catalog mode only for
 * Stalker. Guide source and logo policies always show.
 */
@Composable
private fun AdvancedOptions(uiState: ProviderSetupState, viewModel: ProviderSetupViewModel) {
    Text(stringResource(R.string.setup_advanced_options_helper), style = MaterialTheme.typography.bodySmall, color = onSurfaceDim)
    Text(stringResource(R.string.setup_epg_sync_mode_label), style = MaterialTheme.typography.labelSmall, color = textTertiary)
    val stalker = uiState.sourceType == ProviderSetupViewModel.SetupSourceType.STALKER
    listOf(
        Triple(ProviderEpgSyncMode.UPFRONT, R.string.setup_epg_sync_mode_upfront_title, if (stalker) R.string.setup_stalker_epg_sync_mode_upfront_description else R.string.setup_epg_sync_mode_upfront_description),
        Triple(ProviderEpgSyncMode.BACKGROUND, R.string.setup_epg_sync_mode_background_title, if (stalker) R.string.setup_stalker_epg_sync_mode_background_description else R.string.setup_epg_sync_mode_background_description),
        Triple(ProviderEpgSyncMode.SKIP, R.string.setup_epg_sync_mode_skip_title, if (stalker) R.string.setup_stalker_epg_sync_mode_skip_description else R.string.setup_epg_sync_mode_skip_description)
    ).forEach { (mode, title, description) ->
        SourceTypeCard(stringResource(title), null, stringResource(description), uiState.epgSyncMode == mode, true) { viewModel.updateEpgSyncMode(mode) }
    }
    if (uiState.sourceType == ProviderSetupViewModel.SetupSourceType.XTREAM) {
        Text(stringResource(R.string.setup_xtream_live_sync_mode_label), style = MaterialTheme.typography.labelSmall, color = textTertiary)
        listOf(
            Triple(ProviderXtreamLiveSyncMode.AUTO, R.string.setup_xtream_live_sync_mode_auto_title, R.string.setup_xtream_live_sync_mode_auto_description),
            Triple(ProviderXtreamLiveSyncMode.CATEGORY, R.string.setup_xtream_live_sync_mode_category_title, R.string.setup_xtream_live_sync_mode_category_description),
            Triple(ProviderXtreamLiveSyncMode.STREAM_ALL, R.string.setup_xtream_live_sync_mode_stream_all_title, R.string.setup_xtream_live_sync_mode_stream_all_description)
        ).forEach { (mode, title, description) ->
            SourceTypeCard(stringResource(title), null, stringResource(description), uiState.xtreamLiveSyncMode == mode, true) { viewModel.updateXtreamLiveSyncMode(mode) }
        }
    }
    if (stalker) {
        StalkerCatalogMode.entries.forEach { mode ->
            SourceTypeCard(readable(mode.name), null, "Stalker catalog", uiState.stalkerCatalogMode == mode, true) { viewModel.updateStalkerCatalogMode(mode) }
        }
    }
    GuideSourcePolicy.entries.forEach { policy ->
        SourceTypeCard(readable(policy.name), null, "Guide source", uiState.guideSourcePolicy == policy, true) { viewModel.updateGuideSourcePolicy(policy) }
    }
    // Logo policy clicks go through a ChannelLogoSourcePolicyUpdater built once from the view
    // model and called like a function.
    val logoPolicySelected = ChannelLogoSourcePolicyUpdater(viewModel)
    ChannelLogoSourcePolicy.entries.forEach { policy ->
        SourceTypeCard(readable(policy.name), null, "Channel logos", uiState.channelLogoSourcePolicy == policy, true) { logoPolicySelected(policy) }
    }
}

/**
 * Shows the pairing status text and a single button: start while there is no address, stop once
 * one is set. The failure text takes precedence over the address.
 */
@Composable
private fun PhonePairingSection(pairing: PhonePairingState, viewModel: ProviderSetupViewModel) {
    Text(stringResource(R.string.setup_phone_pairing_title), style = MaterialTheme.typography.labelSmall, color = textTertiary)
    Text(
        text = when {
            pairing.failed -> stringResource(R.string.setup_phone_pairing_error)
            pairing.address != null -> stringResource(R.string.setup_phone_pairing_ready) + " " + pairing.address + "\n" +
                stringResource(R.string.setup_phone_pairing_same_wifi)
            else -> stringResource(R.string.setup_phone_pairing_body)
        },
        style = MaterialTheme.typography.bodySmall,
        color = onSurfaceDim
    )
    if (pairing.address == null) {
        SmallActionButton(stringResource(R.string.setup_phone_pairing_start)) { viewModel.startPhonePairing() }
    } else {
        SmallActionButton(stringResource(R.string.setup_phone_pairing_stop)) { viewModel.stopPhonePairing() }
    }
}

/**
 * Turns an enum constant into a label: lowercase, underscores become spaces, first letter
 * capitalised. For example, STREAM_ALL becomes "Stream all".
 */
private fun readable(constant: String): String = constant.lowercase().replace('_', ' ').replaceFirstChar(Char::uppercase)

/**
 * Copies an M3U document into the app's files (the document's permission may not outlast the
 * screen) and selects it in the file tab.
 */
private suspend fun importM3uUri(
    context: Context,
    uri: Uri,
    viewModel: ProviderSetupViewModel,
    m3uUrl: MutableState<String>,
    name: MutableState<String>,
    fileImportError: MutableState<String?>,
    fileImportFailedMessage: String
) {
    // Ref.ObjectRef is a mutable holder the IO block can update. The name starts as the URI's last
    // path segment, or playlist.m3u without one.
    val fileName = Ref.ObjectRef<String>().apply { element = uri.lastPathSegment?.substringAfterLast('/') ?: "playlist.m3u" }
    val outFile = try {
        withContext(Dispatchers.IO) {
            // The provider's display name replaces the path segment when the query returns a row
            // with a non-null name.
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0)?.let { fileName.element = it }
            }
            // A null stream ends the IO block with null, which is reported below as the generic
            // failure.
            val input = context.contentResolver.openInputStream(uri) ?: return@withContext null
            val directory = File(context.filesDir, "playlists").apply { mkdirs() }
            // The file name is prefixed with the current time in milliseconds. Every character
            // other than a letter, digit, dot, underscore or hyphen becomes an underscore, so "My
            // List.m3u" is stored as the millisecond value followed by "-My_List.m3u".
            File(directory, "${System.currentTimeMillis()}-${fileName.element.replace(Regex("[^A-Za-z0-9._-]"), "_")}").also { file ->
                input.use { source -> file.outputStream().use { source.copyTo(it) } }
            }
        }
    } catch (e: Exception) {
        // Any exception from the query, the open or the copy goes to ImportM3uUriErrorHandler with
        // the error state, and the import stops there.
        ImportM3uUriErrorHandler(context, e, fileImportError)()
        return
    }
    if (outFile == null) {
        ImportM3uUriFailedMessageSetter(fileImportFailedMessage, fileImportError)()
        return
    }
    // The extension is removed only after the file is written, so "My List.m3u" becomes "My List".
    // A name without a dot is left unchanged.
    fileName.element = fileName.element.substringBeforeLast('.')
    // ImportM3uUriSuccessHandler gets the written file, the trimmed name and the form state it may
    // update.
    ImportM3uUriSuccessHandler(viewModel, outFile, fileName, m3uUrl, name, fileImportError)()
}
