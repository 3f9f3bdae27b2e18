/*
 * Draws the settings screen as two panes: a navigation column with a search entry and one row per
 * SettingsCategory, and a content pane. The content pane shows search results, a provider's
 * parental controls, a category's page list or one open page, checked in that order. Navigation
 * lives in a few saveable state holders: the highlighted page, the open page, the compact pane and
 * the place search was opened from. Click handlers and BackHandlers rewrite these holders
 * together, so closing search or a page puts the user back where they were. Focus follows these
 * moves through FocusRequesters that are only asked to take focus after their target reports
 * placement. Each page is a LazyListScope extension further down that adds keyed items reading
 * SettingsUiState and calling SettingsViewModel, while dialogs are drawn after the scaffold from
 * local flags or ui state fields.
 */
package com.bririro.feature.settings.presentation

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.components.TvOutlinedTextField
import com.bririro.core.ui.components.dialogs.PinDialog
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.theme.primary
import com.bririro.domain.manager.BackupConflictStrategy
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.domain.model.LegacyProvider
import com.bririro.feature.settings.R
import com.bririro.feature.settings.api.SettingsBackupFileCandidate
import com.bririro.feature.settings.api.SettingsPlatformHost
import com.bririro.feature.settings.parental.ParentalControlGroupScreen
import java.io.File
import kotlinx.coroutines.launch

/** The parental control levels in order, 0 to 3. */
private val PARENTAL_LEVELS = listOf(
    R.string.settings_level_off,
    R.string.settings_level_locked,
    R.string.settings_level_private,
    R.string.settings_level_hidden
)

/**
 * Subtitle size steps from smallest to largest. The size row shows whichever step is nearest the
 * stored scale, and a click moves to the next step, wrapping from the last back to the first.
 * Labels are resolved from a Context at draw time, so the list itself holds no strings.
 */
private val SUBTITLE_SCALES = listOf(
    SubtitleScaleOption(0.75f) { it.getString(R.string.settings_subtitle_size_small) },
    SubtitleScaleOption(1f) { it.getString(R.string.settings_subtitle_size_default) },
    SubtitleScaleOption(1.25f) { it.getString(R.string.settings_subtitle_size_large) },
    SubtitleScaleOption(1.5f) { it.getString(R.string.settings_subtitle_size_extra_large) }
)

/**
 * Caps the crash report text inside its dialog. A longer report scrolls within this box instead of
 * growing the dialog.
 */
private val CRASH_REPORT_MAX_HEIGHT = 280.dp

/** Which PIN the parental PIN dialog asks for next. */
private enum class PinStage { CURRENT, NEW }

/**
 * The settings screen: the search and the categories on the left, the chosen category's pages (or
 * the open page) on the right. A backup file handed to the app (backupImportUri) opens the backup
 * category with it offered for restore.
 */
@Composable
fun SettingsScreen(
    backupImportUri: String?,
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    onAddProvider: () -> Unit,
    onEditProvider: (LegacyProvider) -> Unit,
    platformHost: SettingsPlatformHost,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // Collected with lifecycle awareness, so the flow is only gathered while the screen is at
    // least started. Every read of uiState below recomposes when a new state arrives.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // A backup URI handed in starts the screen on the backup category so the restore dialog opens
    // over it; otherwise the screen starts on sources.
    val initialCategory = if (backupImportUri != null) SettingsCategory.BACKUP else SettingsCategory.SOURCES
    // The page whose category is highlighted. It stays set while pageState is null, because the
    // current category is derived from it.
    val currentSettingsPage = rememberSaveable { mutableStateOf(initialCategory.pages.first()) }
    // The open page; null shows the category's pages to choose from.
    val pageState = rememberSaveable { mutableStateOf(initialCategory.pages.singleOrNull()) }
    // Holds the page last opened from the page list or from search. Back on the list, the overview
    // effect moves focus onto that page's entry. It is cleared on every category click, so a
    // freshly chosen category starts without a focus return. It is remembered but not saved, so
    // recreation drops it.
    val lastPageState = remember { mutableStateOf<SettingsPage?>(null) }
    // Derived on each recomposition by finding the category whose pages contain the highlighted
    // page. first has no fallback, so currentSettingsPage must only ever be set to a page taken
    // from some category's pages.
    val category = SettingsCategory.entries.first { currentSettingsPage.value in it.pages }
    // When non-null, the content pane shows the parental control group screen for this provider id
    // instead of any page. Search still takes precedence over it. It is set from the providers
    // page and cleared by that screen's back, by category clicks and by result picks.
    var parentalProviderId by rememberSaveable { mutableStateOf<Long?>(null) }
    // Saved and kept when search closes, so reopening search shows the same query and results. The
    // search row in the navigation also shows the query as its value.
    var searchQuery by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    // Shared with the provider section state and the overlays. Its searchRequestCount is also
    // bumped here to number search navigations.
    val dialogState = rememberSettingsScreenDialogState()
    val providerState = rememberSettingsProviderSectionState(dialogState)
    // On compact layouts only one pane shows at a time; this picks which one. Category clicks and
    // result picks switch it to CONTENT, and the compact back handler moves it back.
    val compactPane = rememberSaveable { mutableStateOf(SettingsCompactPane.CATEGORIES) }
    val searchVisible = rememberSaveable { mutableStateOf(false) }
    // The place search was opened from, kept as a category ordinal, a page name and a compact
    // pane, all values rememberSaveable can store. They are handed to the open-search actions and
    // read back by closeSearch.
    val searchOriginCategoryId = rememberSaveable { mutableIntStateOf(0) }
    val searchOriginPageName = rememberSaveable { mutableStateOf<String?>(null) }
    val searchOriginCompactPane = rememberSaveable { mutableStateOf<SettingsCompactPane?>(null) }
    // This flag and returnFocusToSearch gate the focus return to the search row. The effect
    // further down only requests focus once both are true.
    val searchButtonPlaced = remember { mutableStateOf(false) }
    val returnFocusToSearch = remember { mutableStateOf(false) }
    // Id of the search result last chosen. While it is set, reopening the results does not focus
    // the query field. It is also handed to the result item content so that content can pick the
    // row to refocus.
    val searchReturnResultId = rememberSaveable { mutableStateOf<String?>(null) }
    // Non-null while the open page was reached from a search result. It turns the header's back
    // into a return to results and keys the focus intent for the target row. Category clicks and
    // closeSearch clear it.
    val requestedDestination = remember { mutableStateOf<SettingsSearchTarget?>(null) }
    // Hands out focus intents for search targets and says whether an intent may still be applied.
    // Placement callbacks consult it before they take focus.
    val focusCoordinator = remember { SettingsFocusCoordinator() }
    // Goes on the search target row of an open page through targetFocusModifier. The requesters
    // that follow serve the search row, the query field, the returning result row and the page
    // list entries.
    val targetFocus = remember { FocusRequester() }
    val searchButtonFocus = remember { FocusRequester() }
    val searchFieldFocus = remember { FocusRequester() }
    val resultFocusRequester = remember { FocusRequester() }
    // Set through the result item content once the row to refocus is placed, and reset on every
    // result pick. That way a return to results waits for a fresh placement before requesting
    // focus.
    val resultPlaced = remember { mutableStateOf(false) }
    // Set by page list entries once they are placed, and reset whenever a page opens. The focus
    // return to the last opened entry therefore waits until the list is back on screen.
    val overviewEntryPlaced = remember { mutableStateOf(false) }
    val overviewEntryFocus = remember { FocusRequester() }
    val returnFocus = remember { FocusRequester() }
    val snackbarHostState = remember { SnackbarHostState() }
    // Null hides the PIN dialog. Otherwise the value picks what the dialog asks for and how the
    // entered PIN is handled.
    var pinStage by remember { mutableStateOf<PinStage?>(null) }
    // Shown as the PIN dialog's message. It is cleared before each opening and after a correct
    // current PIN.
    var pinError by remember { mutableStateOf<String?>(null) }
    // Any non-null value opens the restore confirmation dialog. It can come from the incoming URI,
    // the document picker, a pulled backup or the local backup chooser, and every button of that
    // dialog clears it.
    var restoreUri by rememberSaveable { mutableStateOf(backupImportUri) }
    // Runs the suspending PIN check and is also passed to the overlays and the crash report key
    // handler.
    val scope = rememberCoroutineScope()
    // Resolved during composition because stringResource cannot be called inside the coroutine
    // that checks the PIN.
    val incorrectPin = stringResource(R.string.home_incorrect_pin)
    // Opens the system create-document picker for a JSON file. A cancelled pick delivers null, and
    // nothing is exported.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { viewModel.exportBackup(it.toString()) }
    }
    // A picked document is not restored right away. It only goes into restoreUri, so the user
    // still has to choose a conflict strategy in the confirmation dialog.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { restoreUri = it.toString() }
    }
    // Wide and compact variants of the same open-search step. Each receives every state holder
    // that opening search records or resets.
    val openSearch = OpenSettingsSearchAction(
        dialogState, searchOriginCategoryId, currentSettingsPage, searchOriginPageName, compactPane,
        searchOriginCompactPane, searchButtonPlaced, returnFocusToSearch, searchReturnResultId, searchVisible
    )
    val openSearchCompact = OpenSettingsSearchCompactAction(
        dialogState, searchOriginCategoryId, currentSettingsPage, searchOriginPageName, compactPane,
        searchOriginCompactPane, searchButtonPlaced, returnFocusToSearch, searchReturnResultId, searchVisible
    )
    // Remembered without keys, so one instance keeps the two state holders for the screen's whole
    // lifetime.
    val returnToResults = remember { ReturnToSearchResultsAction(requestedDestination, searchVisible) }
    // Restores the place saved when search opened. For example, if search was opened from category
    // ordinal 2 on a page named X, that category and page are selected again, falling back to the
    // first page when no page has that name. The open page is reset to the sole page of a one-page
    // category, or to null so a multi-page category comes back on its list. returnFocusToSearch is
    // raised last so focus goes back to the search row once it is placed.
    val closeSearch = {
        val origin = SettingsCategory.entries[searchOriginCategoryId.intValue]
        currentSettingsPage.value = origin.pages.firstOrNull { it.name == searchOriginPageName.value } ?: origin.pages.first()
        pageState.value = origin.pages.singleOrNull()
        requestedDestination.value = null
        searchOriginCompactPane.value?.let { compactPane.value = it }
        searchVisible.value = false
        returnFocusToSearch.value = true
    }
    // Keeps the highlighted page in step with whichever page opens, whether from the list, a
    // category click or search. Closing a page sets null and leaves the last page highlighted.
    LaunchedEffect(pageState.value) { pageState.value?.let { currentSettingsPage.value = it } }
    // A backup pulled by the view model goes to the same restore dialog as a picked file. It is
    // marked consumed right after being copied into restoreUri.
    LaunchedEffect(uiState.pulledBackupUri) {
        uiState.pulledBackupUri?.let { uri ->
            restoreUri = uri
            viewModel.consumePulledBackup()
        }
    }
    // Restarts whenever either flag changes, so the request waits until the search row has been
    // placed after closing search.
    LaunchedEffect(returnFocusToSearch.value, searchButtonPlaced.value) {
        if (returnFocusToSearch.value && searchButtonPlaced.value) {
            // Lowered before the request so each close returns focus only once.
            returnFocusToSearch.value = false
            // FocusRequester throws when it is not attached to a node; runCatching absorbs that.
            runCatching { searchButtonFocus.requestFocus() }
        }
    }
    // Local backups go to a backups folder inside app-specific external storage. When
    // getExternalFilesDir returns null, internal files are used instead.
    val usbStorageDir = remember { File(context.getExternalFilesDir(null) ?: context.filesDir, "backups") }
    // Null until the manager is opened. The manager dialog lists these files and refreshes them
    // after each delete.
    val managedLocalBackups = remember { mutableStateOf<List<SettingsBackupFileCandidate>?>(null) }
    val showLocalBackupManager = remember { mutableStateOf(false) }
    // A non-null list opens the local backup chooser. An empty list still opens it, showing the
    // empty message.
    var localRestoreChoices by remember { mutableStateOf<List<SettingsBackupFileCandidate>?>(null) }
    // These dialog flags are saveable, so an open dialog survives recreation. The local backup
    // manager flag above is only remembered.
    var showRecordingBrowser by rememberSaveable { mutableStateOf(false) }
    var showHomeDashboardDialog by rememberSaveable { mutableStateOf(false) }
    var showLiveTvQuickFilters by rememberSaveable { mutableStateOf(false) }
    var showClearHistory by rememberSaveable { mutableStateOf(false) }
    var selectedRecordingId by rememberSaveable { mutableStateOf<String?>(null) }
    // Resolved here so the share helpers, which run from click handlers outside composition, get
    // their failure texts.
    val sharePrepareFailedMessage = stringResource(R.string.settings_backup_share_prepare_failed)
    val shareFailedMessage = stringResource(R.string.settings_backup_share_failed)
    val crashReportShareFailedMessage = stringResource(R.string.settings_crash_report_share_failed)

    // The scaffold receives this screen's destination, carrying the backup URI, and the title. The
    // content lambda is the whole two-pane body.
    scaffold(
        AppDestination.Settings(backupImportUri),
        stringResource(R.string.settings_title),
        "",
        rememberIsTelevisionDevice(),
        true
    ) {
        // The Box lets the overlays draw above the adaptive layout.
        Box(modifier = Modifier.fillMaxSize()) {
            // The navigation slot is hidden while search shows, and also when the compact pane is
            // on content. The layout passes each slot a compact flag that selects widths and the
            // compact open-search action.
            SettingsAdaptiveLayout(
                showNavigation = !searchVisible.value && compactPane.value == SettingsCompactPane.CATEGORIES,
                navigation = { compact ->
                    Column(
                        modifier = (if (compact) Modifier.fillMaxWidth() else Modifier.width(280.dp).padding(end = SettingsDesignTokens.space16))
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space4)
                    ) {
                        // Shows the current query as its value. Once placed, it raises
                        // searchButtonPlaced so a pending focus return can run.
                        ClickableSettingsRow(
                            label = stringResource(R.string.settings_search_title),
                            value = searchQuery,
                            onClick = if (compact) openSearchCompact else openSearch,
                            modifier = Modifier
                                .focusRequester(searchButtonFocus)
                                .onGloballyPositioned { searchButtonPlaced.value = true }
                        )
                        // Choosing a category resets all navigation state at once. Its first page
                        // is highlighted, and a one-page category opens straight away while others
                        // show their list. Search, parental controls and the search target are all
                        // dropped. Only the current category shows the selected label, and none
                        // does while search is open.
                        SettingsCategory.entries.forEach { entry ->
                            ClickableSettingsRow(
                                label = stringResource(entry.title),
                                value = if (entry == category && !searchVisible.value) stringResource(R.string.settings_selected) else "",
                                onClick = {
                                    currentSettingsPage.value = entry.pages.first()
                                    pageState.value = entry.pages.singleOrNull()
                                    lastPageState.value = null
                                    parentalProviderId = null
                                    requestedDestination.value = null
                                    searchVisible.value = false
                                    compactPane.value = SettingsCompactPane.CONTENT
                                }
                            )
                        }
                    }
                }
            ) { compact ->
                BackHandler(enabled = searchVisible.value) { closeSearch() }
                // Back from an open page returns to the page list, but only in multi-page
                // categories. A one-page category has no list to go back to.
                BackHandler(enabled = !searchVisible.value && pageState.value != null && category.pages.size > 1) {
                    pageState.value = null
                }
                // On compact layouts this handles back on the content pane, when it shows a page
                // list or a one-page category. It asks SettingsCompactNavigationState where to go
                // and switches panes only on a Navigate result. Since the handler is enabled, any
                // other result still consumes the back press.
                BackHandler(enabled = compact && !searchVisible.value && compactPane.value == SettingsCompactPane.CONTENT && (pageState.value == null || category.pages.size == 1)) {
                    (SettingsCompactNavigationState(compactPane.value, category).back() as? SettingsCompactBackResult.Navigate)?.let { compactPane.value = it.state.pane }
                }
                Column(modifier = Modifier.fillMaxSize()) {
                    // Success and error messages sit above every content mode, including search.
                    // Each shows as a row whose click dismisses it.
                    uiState.successMessage?.let { message ->
                        ClickableSettingsRow(label = message, value = stringResource(R.string.settings_dismiss), onClick = viewModel::dismissMessage)
                    }
                    uiState.errorMessage?.let { message ->
                        ClickableSettingsRow(label = message, value = stringResource(R.string.settings_dismiss), onClick = viewModel::dismissError)
                    }
                    // Copied into locals so the branches below read one snapshot and get smart
                    // casts.
                    val controlsFor = parentalProviderId
                    val openPage = pageState.value
                    // Precedence order: search, then a provider's parental controls, then the
                    // category's list or open page.
                    if (searchVisible.value) {
                        // Recomputed on each recomposition from the query, with labels resolved
                        // through the Context.
                        val results = searchSettings(searchQuery, context::getString)
                        SettingsLocalHeader(
                            title = stringResource(R.string.settings_search_title),
                            description = "",
                            backLabel = stringResource(category.title),
                            onBack = closeSearch
                        )
                        TvOutlinedTextField(
                            value = searchQuery,
                            onValueChange = { searchQuery = it },
                            label = { Text(stringResource(R.string.settings_search_hint)) },
                            singleLine = true,
                            colors = { OutlinedTextFieldDefaults.colors() },
                            modifier = Modifier.fillMaxWidth().focusRequester(searchFieldFocus)
                        )
                        // Focuses the query field when search first shows. When returning from a
                        // chosen result it does nothing, so the result row can take focus instead.
                        LaunchedEffect(Unit) {
                            if (searchReturnResultId.value == null) runCatching { searchFieldFocus.requestFocus() }
                        }
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space4)
                        ) {
                            // A blank query shows no title. Otherwise the title says whether
                            // anything matched.
                            if (searchQuery.isNotBlank()) {
                                item(key = "search_title") {
                                    SettingsSectionTitle(
                                        stringResource(if (results.isEmpty()) R.string.settings_search_no_results else R.string.settings_search_results)
                                    )
                                }
                            }
                            // Picking a result opens its page, or the category's first page when
                            // the entry has none, and switches the compact layout to content. Each
                            // pick bumps searchRequestCount, so choosing the same result twice
                            // still yields a new SettingsSearchTarget and a fresh focus intent.
                            // resultPlaced is reset so the later return to results waits for the
                            // row to be placed again.
                            val content = SettingsSearchItemContent(
                                items = results,
                                onResultSelected = { entry ->
                                    val page = entry.page ?: entry.category.pages.first()
                                    currentSettingsPage.value = page
                                    pageState.value = page
                                    lastPageState.value = page
                                    parentalProviderId = null
                                    compactPane.value = SettingsCompactPane.CONTENT
                                    searchReturnResultId.value = entry.id
                                    dialogState.searchRequestCount += 1
                                    requestedDestination.value = SettingsSearchTarget(entry.category, entry.page, entry.id, dialogState.searchRequestCount.toLong())
                                    resultPlaced.value = false
                                    searchVisible.value = false
                                },
                                returnResultId = searchReturnResultId.value,
                                resultFocusRequester = resultFocusRequester,
                                resultPlaced = resultPlaced
                            )
                            // Keyed by result id so rows keep their identity as the query changes
                            // the list.
                            items(count = results.size, key = { results[it].id }) { index -> content(this, index) }
                        }
                        // Focuses the chosen result's row once it reports placement.
                        LaunchedEffect(resultPlaced.value) {
                            if (resultPlaced.value) runCatching { resultFocusRequester.requestFocus() }
                        }
                    } else if (controlsFor != null) {
                        ParentalControlGroupScreen(providerId = controlsFor, onBack = { parentalProviderId = null })
                    } else {
                        val fromSearch = requestedDestination.value != null
                        // A search result's row takes the focus once placed, unless a newer result was chosen since.
                        val focusIntent = remember(requestedDestination.value) { requestedDestination.value?.let { focusCoordinator.next(it.itemId) } }
                        // Attaches targetFocus to the target row and tries to take focus on each
                        // placement while the coordinator allows it. A successful request advances
                        // the coordinator again. getOrDefault(false) counts a thrown request as a
                        // failure, so the next placement tries again.
                        val targetFocusModifier = focusIntent?.let { intent ->
                            Modifier.focusRequester(targetFocus).onGloballyPositioned {
                                if (focusCoordinator.canApply(intent, intent.targetId)) {
                                    if (runCatching { targetFocus.requestFocus(FocusDirection.Enter) }.getOrDefault(false)) focusCoordinator.next(intent.targetId)
                                }
                            }
                        } ?: Modifier
                        // An open page shows its own title and description. The page list shows
                        // the category title with an empty description.
                        SettingsLocalHeader(
                            title = stringResource(openPage?.title ?: category.title),
                            description = openPage?.let { stringResource(it.descriptionRes) }.orEmpty(),
                            backLabel = when {
                                // When the page was reached from search, back returns to the
                                // results, even in a one-page category.
                                fromSearch -> stringResource(R.string.settings_search_results)
                                // Otherwise back appears only on an open page of a multi-page
                                // category. A null label and action hide it.
                                openPage != null && category.pages.size > 1 -> stringResource(category.title)
                                else -> null
                            },
                            onBack = when {
                                fromSearch -> returnToResults
                                openPage != null && category.pages.size > 1 -> { -> pageState.value = null }
                                else -> null
                            }
                        )
                        if (openPage == null) {
                            // Each list entry can open its page, record it in lastPageState and
                            // report placement. The entry matching lastPageState takes
                            // returnFocus.
                            val pageItem = SettingsPageItem(
                                category.pages, category, returnFocus, overviewEntryPlaced, overviewEntryFocus, lastPageState, pageState
                            )
                            LazyColumn(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)
                            ) {
                                // Keyed by page name, which is also what the search origin stores.
                                items(count = category.pages.size, key = { category.pages[it].name }) { index -> pageItem(this, index) }
                            }
                            // Returning from a page focuses that page's entry once the list is
                            // placed. On first entry to a category lastPageState is null, so
                            // nothing is requested.
                            LaunchedEffect(overviewEntryPlaced.value) {
                                if (overviewEntryPlaced.value && lastPageState.value != null) runCatching { returnFocus.requestFocus() }
                            }
                        } else {
                            // Reset on each page open so the next return to the list waits for a
                            // new placement.
                            LaunchedEffect(openPage) { overviewEntryPlaced.value = false }
                            LazyColumn(
                                // each page opens at its top, not at the scroll of the page shown before it
                                state = rememberSaveable(openPage, saver = LazyListState.Saver) { LazyListState() },
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)
                            ) {
                                when (openPage) {
                                    // Only the providers page gets the search target id and focus
                                    // modifier. The parental control entry there switches the
                                    // content pane to that provider's group screen.
                                    SettingsPage.PROVIDERS -> providerSection(
                                        uiState = uiState,
                                        onAddProvider = onAddProvider,
                                        onEditProvider = onEditProvider,
                                        onNavigateToParentalControl = { parentalProviderId = it },
                                        viewModel = viewModel,
                                        providerState = providerState,
                                        targetItemId = focusIntent?.targetId,
                                        targetFocusModifier = targetFocusModifier
                                    )
                                    // General rows open dialogs through flags owned by this screen
                                    // or the shared dialog state, rather than holding their own
                                    // state.
                                    SettingsPage.GENERAL -> generalPage(
                                        uiState,
                                        onTopNavigation = { dialogState.showTopNavigationDialog = true },
                                        onHomeDashboard = { showHomeDashboardDialog = true },
                                        onLiveTvQuickFilters = { showLiveTvQuickFilters = true }
                                    )
                                    SettingsPage.CONTROLS -> controlsPage(uiState, viewModel)
                                    SettingsPage.COMPATIBILITY -> compatibilityPage(uiState, viewModel)
                                    SettingsPage.SUBTITLES -> {
                                        item(key = "subtitle_size") {
                                            // Shows the step nearest to the stored scale, so a
                                            // value between steps still gets a label. For example,
                                            // 1.1 is 0.1 from 1.0 and 0.15 from 1.25, so Default
                                            // shows. A click from Default stores 1.25, and from
                                            // Extra large (index 3) it wraps to (3 + 1) % 4 = 0,
                                            // Small.
                                            val current = SUBTITLE_SCALES.minBy { kotlin.math.abs(it.scale - uiState.subtitleTextScale) }
                                            ClickableSettingsRow(
                                                label = stringResource(R.string.settings_subtitle_size),
                                                value = current.label(LocalContext.current),
                                                onClick = {
                                                    val next = SUBTITLE_SCALES[(SUBTITLE_SCALES.indexOf(current) + 1) % SUBTITLE_SCALES.size]
                                                    viewModel.setSubtitleTextScale(next.scale)
                                                }
                                            )
                                        }
                                        item(key = "subtitle_text_color") {
                                            // Built in composition so each label comes from
                                            // stringResource.
                                            val colors = listOf(
                                                SubtitleColorOption(android.graphics.Color.WHITE, stringResource(R.string.settings_subtitle_color_white)),
                                                SubtitleColorOption(android.graphics.Color.YELLOW, stringResource(R.string.settings_subtitle_color_yellow)),
                                                SubtitleColorOption(android.graphics.Color.GREEN, stringResource(R.string.settings_subtitle_color_green)),
                                                SubtitleColorOption(android.graphics.Color.CYAN, stringResource(R.string.settings_subtitle_color_cyan))
                                            )
                                            // The index is -1 when the stored color matches none
                                            // of these. The label is then empty, and a click goes
                                            // to (-1 + 1) % 4 = 0, white. From cyan (3) it also
                                            // wraps to white.
                                            val current = colors.indexOfFirst { it.colorArgb == uiState.subtitleTextColor }
                                            ClickableSettingsRow(
                                                label = stringResource(R.string.settings_subtitle_text_color),
                                                value = colors.getOrNull(current)?.label.orEmpty(),
                                                onClick = { viewModel.setSubtitleTextColor(colors[(current + 1) % colors.size].colorArgb) }
                                            )
                                        }
                                    }
                                    SettingsPage.PARENTAL -> {
                                        item(key = "parental_pin") {
                                            // With a PIN already set, the dialog first asks for
                                            // the current one. Without one, it goes straight to
                                            // asking for a new PIN.
                                            ClickableSettingsRow(
                                                label = stringResource(R.string.settings_parental_pin),
                                                value = stringResource(if (uiState.hasParentalPin) R.string.settings_change_pin else R.string.settings_set_pin),
                                                onClick = {
                                                    pinError = null
                                                    pinStage = if (uiState.hasParentalPin) PinStage.CURRENT else PinStage.NEW
                                                }
                                            )
                                        }
                                        item(key = "parental_level") {
                                            // The level is clamped only for display, so an
                                            // out-of-range stored value still names a level. The
                                            // click cycles from the raw value: 3 gives (3 + 1) % 4
                                            // = 0, and a stored 5 would give 6 % 4 = 2.
                                            ClickableSettingsRow(
                                                label = stringResource(R.string.settings_protection_level),
                                                value = stringResource(PARENTAL_LEVELS[uiState.parentalControlLevel.coerceIn(0, 3)]),
                                                onClick = { viewModel.setParentalControlLevel((uiState.parentalControlLevel + 1) % PARENTAL_LEVELS.size) }
                                            )
                                        }
                                        // Only opens the confirmation dialog; history is cleared
                                        // from that dialog's confirm button.
                                        item(key = "clear_history") {
                                            ClickableSettingsRow(
                                                label = stringResource(R.string.settings_clear_history),
                                                value = stringResource(R.string.settings_clear_history_subtitle),
                                                onClick = { showClearHistory = true }
                                            )
                                        }
                                    }
                                    // Export suggests a file name in the system picker, and pick
                                    // accepts JSON or any type. Device backups write to and read
                                    // from the backups folder, and sharing and listing go through
                                    // the platform host. The failure texts are resolved during
                                    // composition above.
                                    SettingsPage.LOCAL_BACKUP -> backupPage(
                                        onExport = { exportLauncher.launch("bririro-backup.json") },
                                        onPick = { importLauncher.launch(arrayOf("application/json", "*/*")) },
                                        onLocalBackup = { viewModel.exportBackup(localBackupFile(usbStorageDir)) },
                                        onShare = { shareBackup(viewModel, sharePrepareFailedMessage, platformHost, shareFailedMessage) },
                                        onLocalRestore = { localRestoreChoices = platformHost.listBackupFiles(usbStorageDir) },
                                        onManageLocal = { manageLocalBackups(usbStorageDir, platformHost, managedLocalBackups, showLocalBackupManager) }
                                    )
                                    // Drive backup state and actions come entirely from uiState
                                    // and the view model.
                                    SettingsPage.DRIVE_BACKUP -> driveBackupPage(uiState, viewModel)
                                    // Shows how many recordings uiState holds and opens the
                                    // recording browser dialog drawn at the end of this screen.
                                    SettingsPage.RECORDING_STATUS -> item(key = "recording_browser") {
                                        ClickableSettingsRow(
                                            label = stringResource(R.string.settings_recording_open_browser),
                                            value = stringResource(R.string.settings_recording_item_count, uiState.recordingItems.size),
                                            onClick = { showRecordingBrowser = true }
                                        )
                                    }
                                    SettingsPage.EPG_SOURCES -> epgSourcesPage(uiState, viewModel)
                                    SettingsPage.NETWORK -> speedTestPage(uiState, viewModel)
                                    // The trailing lambda shares the crash report through the
                                    // platform host, using the failure text resolved above.
                                    SettingsPage.APP_INFO -> appInfoPage(uiState, viewModel) {
                                        shareCrashReport(platformHost, viewModel, crashReportShareFailedMessage)
                                    }
                                    // Two items whose content reads nothing from uiState.
                                    SettingsPage.TRAKT -> {
                                        item(key = "trakt") { TraktSettingsSection() }
                                        item(key = "trakt_lists") { TraktCustomListsSettings() }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Drawn inside the Box after the layout, so it appears above both panes.
            SettingsScreenOverlays(
                snackbarHostState = snackbarHostState,
                uiState = uiState,
                viewModel = viewModel,
                context = context,
                scope = scope,
                dialogState = dialogState,
                recordingBrowserContent = {}
            )
        }
    }

    // Confirm closes the dialog and then asks the view model to clear playback history. Dismissing
    // or cancelling only closes it.
    if (showClearHistory) {
        val dismiss = { showClearHistory = false }
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = {
                TextButton(
                    onClick = {
                        dismiss()
                        viewModel.clearPlaybackHistory()
                    },
                    content = ComposableSingletonsSettingsScreenDialogs.lambda1826592197
                )
            },
            dismissButton = { TextButton(onClick = dismiss, content = ComposableSingletonsSettingsScreenDialogs.lambda1352406973) },
            title = ComposableSingletonsSettingsScreenDialogs.lambda2006116862,
            text = ComposableSingletonsSettingsScreenDialogs.lambda1730866371
        )
    }

    // Adding and removing filters call the view model directly, and the dialog reads the filters
    // from uiState.
    if (showLiveTvQuickFilters) {
        LiveTvQuickFiltersDialog(
            filters = uiState.liveTvQuickFilters,
            onDismiss = { showLiveTvQuickFilters = false },
            onAddFilter = viewModel::addLiveTvQuickFilter,
            onRemoveFilter = viewModel::removeLiveTvQuickFilter
        )
    }

    // Saving stores the new shelf list and closes the dialog. Dismissing drops any changes.
    if (showHomeDashboardDialog) {
        DashboardShelfCustomizationDialog(
            currentShelves = uiState.appHomeDashboardShelves,
            onDismiss = { showHomeDashboardDialog = false },
            onSave = { shelves ->
                viewModel.setAppHomeDashboardShelves(shelves)
                showHomeDashboardDialog = false
            }
        )
    }

    // Each strategy button clears restoreUri before starting the import with that strategy. Cancel
    // and dismiss drop the URI without importing. The dialog body shows the URI as text.
    restoreUri?.let { uri ->
        PremiumDialog(
            title = stringResource(R.string.settings_backup_import_confirm),
            onDismiss = { restoreUri = null },
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.settings_cancel), onClick = { restoreUri = null })
                listOf(
                    R.string.settings_backup_keep_existing to BackupConflictStrategy.KEEP_EXISTING,
                    R.string.settings_backup_replace_existing to BackupConflictStrategy.REPLACE_EXISTING
                ).forEach { (label, strategy) ->
                    PremiumDialogFooterButton(
                        text = stringResource(label),
                        onClick = {
                            restoreUri = null
                            viewModel.importBackup(uri, strategy)
                        }
                    )
                }
            }
        ) {
            Text(uri, color = AppColors.textSecondary)
        }
    }
    SettingsBackupDialogsHost(uiState, viewModel)
    // Choosing a file does not restore it. The file's URI moves into restoreUri, so the same
    // confirmation dialog asks for a conflict strategy.
    localRestoreChoices?.let { choices ->
        BackupSelectionDialog(
            title = stringResource(R.string.settings_backup_choose_file_title),
            subtitle = usbStorageDir.path,
            items = choices.map { it.toDialogItem() },
            emptyMessage = stringResource(R.string.settings_backup_no_local_files),
            onSelect = { uri ->
                localRestoreChoices = null
                restoreUri = uri
            },
            onDismiss = { localRestoreChoices = null }
        )
    }
    // Resolved during composition because the delete handler runs outside it.
    val deletedMessage = stringResource(R.string.settings_backup_deleted)
    val deleteFailedMessage = stringResource(R.string.settings_backup_delete_failed)
    if (showLocalBackupManager.value) {
        // Each delete shows a message or an error depending on what the platform host reports. The
        // list is then read again through the host so the dialog shows the folder's current files.
        BackupManagementDialog(
            title = stringResource(R.string.settings_manage_local_backups),
            subtitle = usbStorageDir.path,
            items = managedLocalBackups.value.orEmpty().map { it.toDialogItem() },
            emptyMessage = stringResource(R.string.settings_backup_no_local_files),
            onDelete = { uri ->
                val candidate = managedLocalBackups.value.orEmpty().first { it.uriString == uri }
                if (platformHost.deleteBackupFile(candidate)) viewModel.showMessage(deletedMessage) else viewModel.showError(deleteFailedMessage)
                managedLocalBackups.value = platformHost.listBackupFiles(usbStorageDir)
            },
            onDismiss = { showLocalBackupManager.value = false }
        )
    }
    // Always composed; the visible flag decides whether it shows, and it reports back through the
    // change callbacks.
    SettingsRecordingBrowserDialog(
        visible = showRecordingBrowser,
        uiState = uiState,
        selectedRecordingId = selectedRecordingId,
        onSelectedRecordingChange = { selectedRecordingId = it },
        onShowRecordingBrowserDialogChange = { showRecordingBrowser = it },
        platformHost = platformHost,
        viewModel = viewModel
    )

    // Shown while uiState holds crash report text. Both dismissing and deleting go through the
    // view model, which owns that text.
    uiState.crashReportText?.let { text ->
        PremiumDialog(
            title = stringResource(R.string.settings_crash_report_view_title),
            onDismiss = viewModel::dismissCrashReport,
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.settings_dismiss), onClick = viewModel::dismissCrashReport)
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_crash_report_delete),
                    isDestructive = true,
                    onClick = viewModel::deleteCrashReport
                )
            }
        ) {
            // The scroll limits are wrapped in derivedStateOf, so readers recompose only when the
            // ability to scroll changes, not on every scrolled pixel. The key handler receives
            // them along with the scope and scroll state.
            val scrollState = rememberScrollState()
            val canScrollUp = remember { derivedStateOf { scrollState.canScrollBackward } }
            val canScrollDown = remember { derivedStateOf { scrollState.canScrollForward } }
            // Modifier order matters here. The key handler sits outside focusable, so it gets key
            // events while this text holds focus. The height cap sits outside verticalScroll,
            // bounding the viewport so longer text scrolls inside it.
            Text(
                text,
                color = AppColors.textSecondary,
                modifier = Modifier
                    .heightIn(max = CRASH_REPORT_MAX_HEIGHT)
                    .onKeyEvent(ScrollOnKeyHandler(scope, canScrollUp, scrollState, canScrollDown))
                    .focusable()
                    .verticalScroll(scrollState)
            )
        }
    }

    pinStage?.let { stage ->
        PinDialog(
            onDismissRequest = { pinStage = null },
            onPinEntered = { pin ->
                when (stage) {
                    // Verification suspends, so it runs on the screen scope. A correct PIN
                    // switches to the NEW stage, which retitles the same dialog. A wrong one keeps
                    // CURRENT and shows the error text.
                    PinStage.CURRENT -> scope.launch {
                        if (viewModel.verifyParentalPin(pin)) {
                            pinError = null
                            pinStage = PinStage.NEW
                        } else {
                            pinError = incorrectPin
                        }
                    }
                    // The dialog closes first, and the first new PIN entered is handed to the view
                    // model.
                    PinStage.NEW -> {
                        pinStage = null
                        viewModel.changeParentalPin(pin)
                    }
                }
            },
            title = stringResource(if (stage == PinStage.CURRENT) R.string.settings_enter_pin else R.string.settings_enter_new_pin),
            cancelLabel = stringResource(R.string.pin_dialog_cancel),
            message = pinError
        )
    }
}

/**
 * Adds the general page's rows. Most rows only show a summary and call back to the screen to open
 * an editing dialog.
 */
private fun LazyListScope.generalPage(
    uiState: SettingsUiState,
    onTopNavigation: () -> Unit,
    onHomeDashboard: () -> Unit,
    onLiveTvQuickFilters: () -> Unit
) {
    item(key = "top_navigation") {
        // The count is passed twice: once to pick the plural form and once as the format argument.
        val count = uiState.appTopLevelDestinations.size
        ClickableSettingsRow(
            label = stringResource(R.string.settings_top_navigation),
            value = pluralStringResource(R.plurals.settings_top_navigation_count, count, count),
            onClick = onTopNavigation
        )
    }
    item(key = "home_dashboard") {
        val count = uiState.appHomeDashboardShelves.size
        ClickableSettingsRow(
            label = stringResource(R.string.settings_home_dashboard_dialog_title),
            value = pluralStringResource(R.plurals.settings_home_dashboard_count, count, count),
            onClick = onHomeDashboard
        )
    }
    // Read-only row with no click action; it shows the label for the stored landing destination.
    item(key = "landing_destination") {
        SettingsRow(
            label = stringResource(R.string.settings_default_landing_screen),
            value = stringResource(labelResId(uiState.appLandingDestination))
        )
    }
    // The summary is formatted from the filter list with the current Context.
    item(key = "live_tv_quick_filters") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_live_tv_quick_filters),
            value = formatLiveTvQuickFiltersValue(uiState.liveTvQuickFilters, LocalContext.current),
            onClick = onLiveTvQuickFilters
        )
    }
}

/**
 * Adds the playback compatibility rows, plus two Xtream text switches.
 */
private fun LazyListScope.compatibilityPage(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    item(key = "compatibility_memory") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_ffmpeg_compatibility_memory),
            value = stringResource(R.string.settings_ffmpeg_compatibility_memory_subtitle),
            checked = uiState.playerCompatibilityMemoryEnabled,
            onCheckedChange = viewModel::setPlayerCompatibilityMemoryEnabled
        )
    }
    // The click object is remembered per view model, so recompositions reuse the same instance.
    item(key = "compatibility_clear") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_ffmpeg_compatibility_clear),
            value = stringResource(R.string.settings_ffmpeg_compatibility_clear_value),
            onClick = remember(viewModel) { SettingsClearLearnedPlaybackCompatibilityFunction(viewModel) }
        )
    }
    // The Xtream index rebuild reads these two.
    item(key = "xtream_text_classification") {
        // The switch ignores the checked value it is given and just toggles. Both the current
        // state and the change come through the view model.
        val toggle = remember(viewModel) { ToggleXtreamTextClassification(viewModel) }
        SwitchSettingsRow(
            label = stringResource(R.string.settings_xtream_text_classification),
            value = stringResource(R.string.settings_xtream_text_classification_subtitle),
            checked = uiState.useXtreamTextClassification,
            onCheckedChange = { toggle() }
        )
    }
    // Same pattern as the row above: a remembered toggle that ignores the switch value.
    item(key = "xtream_base64_compatibility") {
        val toggle = remember(viewModel) { ToggleXtreamBase64TextCompatibility(viewModel) }
        SwitchSettingsRow(
            label = stringResource(R.string.settings_xtream_base64_compatibility),
            value = stringResource(R.string.settings_xtream_base64_compatibility_subtitle),
            checked = uiState.xtreamBase64TextCompatibility,
            onCheckedChange = { toggle() }
        )
    }
}

/**
 * Adds the player and playback rows. The external mode and the timeouts edit through dialogs held
 * in per-item state; the rest are switches bound to uiState fields.
 */
private fun LazyListScope.controlsPage(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    item(key = "external_playback") {
        // Remembered inside the item, so the open dialog belongs to this item's composition.
        var choosing by remember { mutableStateOf(false) }
        ClickableSettingsRow(
            label = stringResource(R.string.settings_external_playback),
            value = stringResource(
                if (uiState.playerExternalPlaybackMode == ExternalPlaybackMode.INTERNAL_PLAYER) R.string.settings_external_playback_mode_internal
                else R.string.settings_external_playback_mode_external
            ),
            onClick = { choosing = true }
        )
        // Picking a mode stores it and closes the dialog.
        if (choosing) {
            ExternalPlaybackModeDialog(uiState.playerExternalPlaybackMode, onDismiss = { choosing = false }) { mode ->
                viewModel.setPlayerExternalPlaybackMode(mode)
                choosing = false
            }
        }
    }
    // Both timeout rows come from one list. Each entry pairs the item key, title and subtitle with
    // the current seconds and the view model setter.
    listOf(
        Triple("live_overlay_timeout", R.string.settings_live_overlay_timeout, R.string.settings_timeout_live_overlays_subtitle) to
            (uiState.playerLiveOverlayTimeoutSeconds to viewModel::setPlayerLiveOverlayTimeoutSeconds),
        Triple("controls_timeout", R.string.settings_player_controls_timeout, R.string.settings_timeout_vod_controls_subtitle) to
            (uiState.playerControlsTimeoutSeconds to viewModel::setPlayerControlsTimeoutSeconds)
    ).forEach { (labels, setting) ->
        item(key = labels.first) {
            // Each timeout item holds its own editing flag, so only the clicked row's dialog
            // opens.
            var editing by remember { mutableStateOf(false) }
            ClickableSettingsRow(
                label = stringResource(labels.second),
                value = formatTimeoutSecondsLabel(setting.first, LocalContext.current),
                onClick = { editing = true }
            )
            // The dialog starts at the stored seconds. Confirm passes the chosen value to that
            // row's setter and closes.
            if (editing) {
                TimeoutValueDialog(
                    title = stringResource(labels.second),
                    subtitle = stringResource(labels.third),
                    initialSeconds = setting.first,
                    onDismiss = { editing = false },
                    onConfirm = { seconds ->
                        setting.second(seconds)
                        editing = false
                    }
                )
            }
        }
    }
    item(key = "live_clock") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_live_clock),
            value = stringResource(R.string.settings_live_clock_subtitle),
            checked = uiState.playerLiveClockEnabled,
            onCheckedChange = viewModel::setPlayerLiveClockEnabled
        )
    }
    item(key = "live_translation") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_live_translation_enabled),
            value = stringResource(R.string.settings_live_translation_enabled_subtitle),
            checked = uiState.playerLiveTranslationEnabled,
            onCheckedChange = viewModel::setPlayerLiveTranslationEnabled
        )
    }
    // The draft is keyed on the stored endpoint, so a change to the saved value resets the field
    // to it. Edits stay local until Save.
    item(key = "live_translation_endpoint") {
        var endpoint by rememberSaveable(uiState.playerLiveTranslationEndpoint) { mutableStateOf(uiState.playerLiveTranslationEndpoint) }
        // Set only by saving a blank draft and cleared by any edit. It swaps the subtitle for a
        // warning-colored error.
        var emptyError by remember { mutableStateOf(false) }
        Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            TvOutlinedTextField(
                value = endpoint,
                onValueChange = {
                    endpoint = it
                    emptyError = false
                },
                label = { Text(stringResource(R.string.settings_live_translation_endpoint)) },
                singleLine = true,
                colors = { OutlinedTextFieldDefaults.colors() },
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                stringResource(if (emptyError) R.string.settings_live_translation_endpoint_empty_error else R.string.settings_live_translation_endpoint_subtitle),
                color = if (emptyError) AppColors.warning else AppColors.textSecondary
            )
            // A blank or whitespace-only draft is refused. Anything else goes to the view model
            // exactly as typed.
            CompactSettingsActionChip(
                label = stringResource(R.string.settings_save),
                color = primary,
                onClick = { if (endpoint.isBlank()) emptyError = true else viewModel.setPlayerLiveTranslationEndpoint(endpoint) }
            )
        }
    }
    item(key = "media_session") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_media_session),
            value = stringResource(R.string.settings_media_session_subtitle),
            checked = uiState.playerMediaSessionEnabled,
            onCheckedChange = viewModel::setPlayerMediaSessionEnabled
        )
    }
    item(key = "zap_auto_revert") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_zap_auto_revert),
            value = stringResource(R.string.settings_zap_auto_revert_subtitle),
            checked = uiState.zapAutoRevert,
            onCheckedChange = viewModel::setZapAutoRevert
        )
    }
    item(key = "fast_retry") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_fast_retry_on_transient_failures),
            value = stringResource(R.string.settings_fast_retry_on_transient_failures_subtitle),
            checked = uiState.playerFastRetryOnTransientFailures,
            onCheckedChange = viewModel::setPlayerFastRetryOnTransientFailures
        )
    }
    item(key = "audio_video_sync") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_audio_video_sync_enabled),
            value = stringResource(R.string.settings_audio_video_sync_enabled_subtitle),
            checked = uiState.playerAudioVideoSyncEnabled,
            onCheckedChange = remember(viewModel) { SettingsPlayerAudioVideoSyncEnabledFunction(viewModel) }
        )
    }
    item(key = "multiview_center_two_slot") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_multiview_center_two_slot_layout),
            value = stringResource(R.string.settings_multiview_center_two_slot_layout_subtitle),
            checked = uiState.multiViewCenterTwoSlotLayout,
            onCheckedChange = remember(viewModel) { SettingsCenterTwoSlotMultiviewLayoutFunction(viewModel) }
        )
    }
    item(key = "confirm_close") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_confirm_close_playback),
            value = stringResource(R.string.settings_confirm_close_playback_subtitle),
            checked = uiState.playerConfirmClosePlayback,
            onCheckedChange = viewModel::setPlayerConfirmClosePlayback
        )
    }
    item(key = "auto_play_next") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_auto_play_next_episode),
            value = stringResource(R.string.settings_auto_play_next_episode_subtitle),
            checked = uiState.autoPlayNextEpisode,
            onCheckedChange = viewModel::setAutoPlayNextEpisode
        )
    }
    item(key = "prevent_standby") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_prevent_standby),
            value = stringResource(R.string.settings_prevent_standby_subtitle),
            checked = uiState.preventStandbyDuringPlayback,
            onCheckedChange = viewModel::setPreventStandbyDuringPlayback
        )
    }
    item(key = "timeshift") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_live_timeshift),
            value = stringResource(R.string.settings_live_timeshift_subtitle),
            checked = uiState.playerTimeshiftEnabled,
            onCheckedChange = viewModel::setPlayerTimeshiftEnabled
        )
    }
    // Like the Xtream switches, this ignores the checked value and asks the view model to toggle.
    item(key = "incognito") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_incognito_mode),
            value = stringResource(R.string.settings_incognito_mode_subtitle),
            checked = uiState.incognitoMode,
            onCheckedChange = { viewModel.toggleIncognitoMode() }
        )
    }
}

/**
 * Adds the six backup rows in a fixed order. Each only forwards its click to the matching callback
 * from the screen.
 */
private fun LazyListScope.backupPage(
    onExport: () -> Unit,
    onPick: () -> Unit,
    onLocalBackup: () -> Unit,
    onShare: () -> Unit,
    onLocalRestore: () -> Unit,
    onManageLocal: () -> Unit
) {
    item(key = "backup_export") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_backup_data),
            value = stringResource(R.string.settings_backup_subtitle),
            onClick = onExport
        )
    }
    item(key = "backup_local") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_backup_usb_data),
            value = stringResource(R.string.settings_backup_usb_subtitle),
            onClick = onLocalBackup
        )
    }
    item(key = "backup_share") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_backup_share_data),
            value = stringResource(R.string.settings_backup_share_subtitle),
            onClick = onShare
        )
    }
    item(key = "backup_import") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_restore_data),
            value = stringResource(R.string.settings_restore_subtitle),
            onClick = onPick
        )
    }
    item(key = "backup_restore_local") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_restore_usb_data),
            value = stringResource(R.string.settings_restore_usb_subtitle),
            onClick = onLocalRestore
        )
    }
    item(key = "backup_manage_local") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_manage_local_backups),
            value = stringResource(R.string.settings_manage_local_backups_subtitle),
            onClick = onManageLocal
        )
    }
}

/**
 * Adds the EPG page: a form to add a source, the list of sources, and one assignment card with a
 * time shift control per provider.
 */
private fun LazyListScope.epgSourcesPage(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    item(key = "epg_add_source") {
        // The draft fields are saveable. They are cleared only in the callback handed to
        // addEpgSource.
        var name by rememberSaveable { mutableStateOf("") }
        var url by rememberSaveable { mutableStateOf("") }
        var timezone by rememberSaveable { mutableStateOf("") }
        Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            // The three fields share one layout. Each triple holds the current value, the hint
            // resource and a setter for its own state.
            listOf(
                Triple(name, R.string.settings_epg_source_name_hint) { value: String -> name = value },
                Triple(url, R.string.settings_epg_source_url_hint) { value: String -> url = value },
                Triple(timezone, R.string.settings_epg_source_timezone_hint) { value: String -> timezone = value }
            ).forEach { (value, hint, onChange) ->
                TvOutlinedTextField(
                    value = value,
                    onValueChange = onChange,
                    label = { Text(stringResource(hint)) },
                    singleLine = true,
                    colors = { OutlinedTextFieldDefaults.colors() },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            CompactSettingsActionChip(
                label = stringResource(R.string.settings_epg_add_source_action),
                color = primary,
                onClick = {
                    viewModel.addEpgSource(name, url, timezone) {
                        name = ""
                        url = ""
                        timezone = ""
                    }
                }
            )
        }
    }
    // With no sources, a single row says so.
    if (uiState.epgSources.isEmpty()) {
        item(key = "epg_sources_empty") {
            SettingsRow(label = stringResource(R.string.settings_epg_sources_title), value = stringResource(R.string.settings_epg_sources_empty))
        }
    }
    // Keyed by source id. A source with a last error shows that error in place of its URL.
    uiState.epgSources.forEach { source ->
        item(key = "epg_source_${source.id}") {
            SettingsRow(label = source.name, value = source.lastError ?: source.url)
        }
    }
    // One item per provider, keyed by provider id.
    uiState.providers.forEach { provider ->
        item(key = "epg_assignments_${provider.id}") {
            // Loads this provider's assignments when its item enters composition, and again if the
            // id changes. Until they arrive, the card gets an empty list.
            LaunchedEffect(provider.id) { viewModel.loadEpgAssignments(provider.id) }
            val assignments = uiState.epgSourceAssignments[provider.id].orEmpty()
            // Used to offer only the sources not yet assigned to this provider.
            val assignedIds = assignments.map { it.epgSourceId }.toSet()
            Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                ProviderEpgAssignmentsCard(
                    providerName = provider.name,
                    assignments = assignments,
                    summary = uiState.epgResolutionSummaries[provider.id],
                    unassignedSources = uiState.epgSources.filter { it.id !in assignedIds },
                    onMoveUp = { viewModel.moveEpgSourceAssignmentUp(provider.id, it) },
                    onMoveDown = { viewModel.moveEpgSourceAssignmentDown(provider.id, it) },
                    onRemove = { viewModel.unassignEpgSourceFromProvider(provider.id, it) },
                    onAssign = { viewModel.assignEpgSourceToProvider(provider.id, it) }
                )
                // A missing entry counts as no shift. The value is divided by 60 and shown in
                // whole hours with a sign: 120 shows +2 h, -60 shows -1 h, and 90 shows +1 h
                // because integer division drops the remainder.
                val shift = uiState.epgTimeShiftMinutes[provider.id] ?: 0
                SettingsRow(
                    label = stringResource(R.string.settings_epg_time_shift_title),
                    value = if (shift == 0) stringResource(R.string.settings_epg_no_shift) else "%+d h".format(shift / 60)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                    // Passes the step as -1 or 1 to the view model; reset is only enabled while
                    // the shift is non-zero.
                    CompactSettingsActionChip(label = "-1 h", color = primary, onClick = { viewModel.adjustEpgTimeShift(provider.id, -1) })
                    CompactSettingsActionChip(label = "+1 h", color = primary, onClick = { viewModel.adjustEpgTimeShift(provider.id, 1) })
                    CompactSettingsActionChip(
                        label = stringResource(R.string.settings_epg_reset_shift),
                        color = primary,
                        enabled = shift != 0,
                        onClick = { viewModel.resetEpgTimeShift(provider.id) }
                    )
                }
            }
        }
    }
}

/**
 * Adds one speed test item whose rows grow once a result exists.
 */
private fun LazyListScope.speedTestPage(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    item(key = "speed_test") {
        val result = uiState.speedTestResult
        Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            ClickableSettingsRow(
                label = stringResource(R.string.settings_speed_test_title),
                value = when {
                    // A running test takes precedence over any earlier result. A finished result
                    // shows its speed to one decimal place and its transport, worded as estimated
                    // or measured.
                    uiState.isRunningSpeedTest -> stringResource(R.string.settings_speed_test_running_action)
                    result == null -> stringResource(R.string.settings_speed_test_not_run)
                    else -> stringResource(
                        if (result.estimated) R.string.settings_speed_test_summary_estimated else R.string.settings_speed_test_summary_measured,
                        "%.1f".format(result.megabitsPerSecond),
                        result.transport
                    )
                },
                onClick = viewModel::runInternetSpeedTest
            )
            // The recommendation and the apply chips appear only after a result exists.
            if (result != null) {
                // Shows each connection's current cap, for example 1080p, or - when none is set.
                SettingsRow(
                    label = stringResource(R.string.settings_speed_test_recommendation, result.recommendedMaxHeight),
                    value = "Wi-Fi: ${uiState.playerWifiMaxVideoHeight?.let { "${it}p" } ?: "-"} · Ethernet: ${uiState.playerEthernetMaxVideoHeight?.let { "${it}p" } ?: "-"}"
                )
                Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                    CompactSettingsActionChip(
                        label = stringResource(R.string.settings_speed_test_apply_wifi),
                        color = primary,
                        onClick = viewModel::applySpeedTestRecommendationToWifi
                    )
                    CompactSettingsActionChip(
                        label = stringResource(R.string.settings_speed_test_apply_ethernet),
                        color = primary,
                        onClick = viewModel::applySpeedTestRecommendationToEthernet
                    )
                }
            }
        }
    }
}

/**
 * Adds update checking, update options and crash report rows. Crash report sharing is the only
 * action passed in from the screen.
 */
private fun LazyListScope.appInfoPage(uiState: SettingsUiState, viewModel: SettingsViewModel, onShareCrashReport: () -> Unit) {
    item(key = "update_check") {
        val release = uiState.latestRelease
        Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            ClickableSettingsRow(
                label = stringResource(R.string.settings_updates_title),
                value = if (uiState.isCheckingForUpdates) stringResource(R.string.settings_update_checking) else stringResource(R.string.settings_update_check_now),
                onClick = viewModel::checkForAppUpdates
            )
            if (release != null) {
                SettingsRow(
                    label = stringResource(R.string.settings_update_latest_release, release.versionName),
                    value = release.notes.orEmpty()
                )
                // The download chip is hidden once this release's version has been downloaded. It
                // is disabled while a download runs or when the release has no download URL.
                if (uiState.downloadedUpdateVersionName != release.versionName) {
                    CompactSettingsActionChip(
                        label = stringResource(if (uiState.isDownloadingUpdate) R.string.settings_update_download_in_progress else R.string.settings_update_download),
                        color = primary,
                        enabled = !uiState.isDownloadingUpdate && release.downloadUrl != null,
                        onClick = viewModel::downloadLatestUpdate
                    )
                }
            }
            // A downloaded version offers installation whether or not a release is currently
            // loaded.
            uiState.downloadedUpdateVersionName?.let { version ->
                SettingsRow(label = stringResource(R.string.settings_update_status_ready_to_install, version), value = "")
                CompactSettingsActionChip(
                    label = stringResource(R.string.settings_update_install_action),
                    color = primary,
                    onClick = viewModel::installDownloadedUpdate
                )
            }
        }
    }
    item(key = "update_auto_check") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_update_auto_check),
            value = stringResource(R.string.settings_updates_subtitle),
            checked = uiState.autoCheckAppUpdates,
            onCheckedChange = viewModel::setAutoCheckAppUpdates
        )
    }
    item(key = "update_auto_download") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_update_auto_download),
            value = "",
            checked = uiState.autoDownloadAppUpdates,
            onCheckedChange = viewModel::setAutoDownloadAppUpdates
        )
    }
    item(key = "crash_reports") {
        val report = uiState.crashReport
        Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            SettingsRow(
                label = stringResource(R.string.settings_crash_reports_title),
                value = report?.let {
                    // The timestamp is read as milliseconds since the epoch and formatted with the
                    // default locale's date-time format.
                    stringResource(
                        R.string.settings_crash_report_latest,
                        java.text.DateFormat.getDateTimeInstance().format(java.util.Date(it.timestampMs)),
                        it.exceptionSummary
                    )
                } ?: stringResource(R.string.settings_crash_report_none)
            )
            // View, share and delete only appear when a report exists.
            if (report != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                    CompactSettingsActionChip(label = stringResource(R.string.settings_crash_report_view), color = primary, onClick = viewModel::viewCrashReport)
                    CompactSettingsActionChip(label = stringResource(R.string.settings_crash_report_share), color = primary, onClick = onShareCrashReport)
                    CompactSettingsActionChip(label = stringResource(R.string.settings_crash_report_delete), color = primary, onClick = viewModel::deleteCrashReport)
                }
            }
        }
    }
}

/**
 * Section heading over the search results, drawn in the settings secondary text color with space
 * above it.
 */
@Composable
private fun SettingsSectionTitle(title: String) {
    Text(
        text = title,
        color = SettingsDesignTokens.colors(AppColors.current).secondaryText,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(top = SettingsDesignTokens.space12)
    )
}
