/*
 * Holds the provider setup screen's state in one state flow and turns a submitted form into a
 * stored provider. save checks the form and, for Stalker, the MAC address and consent to plain
 * HTTP, then verifyAndStore authenticates with the client for the chosen source type, and store
 * writes the row, its guide and logo policies and a forced sync request. The Stalker form is kept
 * between save and the consent or "inconclusive" dialogs so that accepting can resume it.
 * loadForEdit must run before save for the save to update that provider instead of adding one. A
 * phone pairing server, while running, writes received fields into the state.
 */
package com.bririro.feature.provider.setup

import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.parser.M3uParser
import com.bririro.data.provider.TypedProviderClientFactory
import com.bririro.data.remote.stalker.StalkerApiError
import com.bririro.data.security.CredentialCrypto
import com.bririro.data.sync.ProviderSyncWorkScheduler
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderEpgSyncMode
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.mapper.toEntity
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.ProviderXtreamLiveSyncMode
import com.bririro.domain.model.Result
import com.bririro.domain.model.StalkerCatalogMode
import com.bririro.domain.model.StalkerCompatibilityProfileIds
import com.bririro.domain.model.StalkerConfig
import com.bririro.domain.model.StalkerProfileVerification
import com.bririro.domain.model.StalkerProtocolPreference
import com.bririro.domain.model.XtreamConfig
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.ProviderSnapshotRepository
import com.bririro.domain.util.ProviderInputSanitizer
import com.bririro.feature.provider.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Every source type currently maps to BACKGROUND. updateSourceType calls this on each type change,
 * so switching type replaces any EPG mode picked earlier.
 */
internal fun defaultEpgSyncModeFor(sourceType: ProviderSetupViewModel.SetupSourceType): ProviderEpgSyncMode = when (sourceType) {
    ProviderSetupViewModel.SetupSourceType.XTREAM,
    ProviderSetupViewModel.SetupSourceType.STALKER,
    ProviderSetupViewModel.SetupSourceType.M3U,
    ProviderSetupViewModel.SetupSourceType.JELLYFIN -> ProviderEpgSyncMode.BACKGROUND
}

/**
 * What the user typed into the setup form.
 */
data class ProviderSetupForm(
    val name: String = "",
    val serverUrl: String = "",
    val username: String = "",
    val password: String = "",
    val macAddress: String = "",
    val m3uUrl: String = ""
)

/**
 * Adds a provider: checks the form, verifies the credentials against the server with the
 * provider's own client, stores it (its secret encrypted) as the active provider and asks for its
 * first sync. A Stalker portal reached over plain HTTP needs the user's consent first, and one that
 * answers without confirming the device may be saved unverified.
 */
@HiltViewModel
class ProviderSetupViewModel @Inject constructor(
    @param:ApplicationContext private val appContext: Context,
    private val providerRepository: ProviderRepository,
    private val providerSnapshots: ProviderSnapshotRepository,
    private val clients: TypedProviderClientFactory,
    private val credentialCrypto: CredentialCrypto,
    private val okHttpClient: OkHttpClient,
    private val m3uParser: M3uParser,
    private val syncScheduler: ProviderSyncWorkScheduler,
    private val providerDao: ProviderDao
) : ViewModel() {
    /**
     * store maps each value to a ProviderType; in loadForEdit, any stored type other than Xtream,
     * Stalker or Jellyfin opens as M3U.
     */
    enum class SetupSourceType {
        XTREAM,
        STALKER,
        M3U,
        JELLYFIN
    }

    /**
     * Every change goes through update with copy, so each handler alters only its own fields and
     * keeps the rest.
     */
    private val _uiState = MutableStateFlow(ProviderSetupState())
    val uiState: StateFlow<ProviderSetupState> = _uiState.asStateFlow()

    /**
     * Set by save for Stalker and cleared by either dismiss call or by a finished store; the
     * accept and save-unverified calls do nothing while it is null.
     */
    private var pendingStalkerForm: ProviderSetupForm? = null
    private var stalkerTransportAccepted = false
    /**
     * Non-null only after a successful start, which is what keeps startPhonePairing from opening a
     * second server.
     */
    private var pairingServer: PhonePairingServer? = null
    /**
     * Set by loadForEdit; store uses it to update the existing row rather than add one.
     */
    private var editingProviderId: Long? = null

    /** Starts editing a stored provider: its source type is selected and its fields given back for the form. */
    suspend fun loadForEdit(providerId: Long): ProviderSetupForm? {
        // An unknown id returns null before any state is touched.
        val provider = providerRepository.getProvider(providerId) ?: return null
        editingProviderId = providerId
        _uiState.update { it.copy(isEdit = true) }
        updateSourceType(
            when (provider.type) {
                ProviderType.XTREAM_CODES -> SetupSourceType.XTREAM
                ProviderType.STALKER_PORTAL -> SetupSourceType.STALKER
                ProviderType.JELLYFIN -> SetupSourceType.JELLYFIN
                else -> SetupSourceType.M3U
            }
        )
        // Decrypted once and used only for the non-M3U form.
        val secret = credentialCrypto.decryptIfNeeded(provider.password)
        return if (provider.type == ProviderType.M3U) {
            updateM3uTab(if (provider.serverUrl.startsWith("http://") || provider.serverUrl.startsWith("https://")) 0 else 1)
            ProviderSetupForm(name = provider.name, m3uUrl = provider.serverUrl)
        } else {
            // A Jellyfin row stores the access token from authenticate as its password, so the
            // password field is left empty instead of showing the token.
            ProviderSetupForm(provider.name, provider.serverUrl, provider.username, if (provider.type == ProviderType.JELLYFIN) "" else secret, provider.stalkerMacAddress)
        }
    }

    /**
     * Also resets the EPG mode and clears both messages so an old error does not linger under a
     * new type.
     */
    fun updateSourceType(type: SetupSourceType) {
        _uiState.update {
            it.copy(sourceType = type, epgSyncMode = defaultEpgSyncModeFor(type), validationMessage = null, errorMessage = null)
        }
    }

    /**
     * Choosing a tab also forces the M3U source type.
     */
    fun updateM3uTab(tab: Int) {
        _uiState.update { it.copy(sourceType = SetupSourceType.M3U, m3uTab = tab, validationMessage = null, errorMessage = null) }
    }

    fun updateEpgSyncMode(mode: ProviderEpgSyncMode) = _uiState.update { it.copy(epgSyncMode = mode) }

    fun updateXtreamLiveSyncMode(mode: ProviderXtreamLiveSyncMode) = _uiState.update { it.copy(xtreamLiveSyncMode = mode) }

    fun updateGuideSourcePolicy(policy: GuideSourcePolicy) = _uiState.update { it.copy(guideSourcePolicy = policy) }

    fun updateChannelLogoSourcePolicy(policy: ChannelLogoSourcePolicy) =
        _uiState.update { it.copy(channelLogoSourcePolicy = policy) }

    fun updateStalkerCatalogMode(mode: StalkerCatalogMode) = _uiState.update { it.copy(stalkerCatalogMode = mode) }

    fun updateStalkerProtocolPreference(preference: StalkerProtocolPreference) =
        _uiState.update { it.copy(stalkerProtocolPreference = preference) }

    fun updateStalkerRequestedProfile(profile: String) = _uiState.update { it.copy(stalkerRequestedProfile = profile) }

    /**
     * The isLoading check drops repeated taps while a verification or store is running.
     */
    fun save(form: ProviderSetupForm) {
        if (_uiState.value.isLoading) return
        validationMessageFor(form)?.let { message ->
            _uiState.update { it.copy(validationMessage = message, errorMessage = null) }
            return
        }
        if (_uiState.value.sourceType == SetupSourceType.STALKER) {
            // The trimmed MAC must be six colon-separated hex pairs: "00:1a:79:12:34:56" passes,
            // while "001A79123456" or a dash-separated form is refused; store later uppercases it.
            if (!MAC_ADDRESS.matches(form.macAddress.trim())) {
                _uiState.update { it.copy(validationMessage = null, errorMessage = "Enter the MAC address as six pairs, e.g. 00:1A:79:12:34:56.") }
                return
            }
            stalkerTransportAccepted = false
            pendingStalkerForm = form
            if (normalizedUrl(form.serverUrl).startsWith("http://")) {
                _uiState.update { it.copy(stalkerTransportChallenge = StalkerTransportChallenge.INSECURE_HTTP, validationMessage = null, errorMessage = null) }
                return
            }
            stalkerTransportAccepted = true
        }
        verifyAndStore(form)
    }

    /**
     * Resumes the save that the challenge interrupted, using the form kept by save.
     */
    fun acceptStalkerTransportChallenge() {
        val form = pendingStalkerForm ?: return
        stalkerTransportAccepted = true
        _uiState.update { it.copy(stalkerTransportChallenge = null) }
        verifyAndStore(form)
    }

    fun dismissStalkerTransportChallenge() {
        pendingStalkerForm = null
        _uiState.update { it.copy(stalkerTransportChallenge = null) }
    }

    fun dismissStalkerVerificationInconclusive() {
        pendingStalkerForm = null
        _uiState.update { it.copy(stalkerVerificationInconclusive = false) }
    }

    /**
     * Stores with an empty secret and verified = false, which store records as UNVERIFIED.
     */
    fun saveStalkerWithoutVerification() {
        val form = pendingStalkerForm ?: return
        _uiState.update { it.copy(stalkerVerificationInconclusive = false, isLoading = true) }
        // isLoading stays true until store finishes and clears it.
        viewModelScope.launch { store(form, secret = "", verified = false) }
    }

    /**
     * Serves the pairing page on this device's network address; a phone on the same network fills
     * the form through it.
     */
    fun startPhonePairing() {
        if (pairingServer != null) return
        val server = PhonePairingServer { fields -> _uiState.update { it.copy(phonePairing = it.phonePairing.copy(received = fields)) } }
        // A start that throws counts as failure and is shown as failed pairing.
        val address = runCatching { server.start() }.getOrNull()
        if (address == null) {
            _uiState.update { it.copy(phonePairing = PhonePairingState(failed = true)) }
            return
        }
        pairingServer = server
        _uiState.update { it.copy(phonePairing = PhonePairingState(address = address)) }
    }

    /**
     * Resets pairing to its default state, which also drops any fields received but not yet
     * consumed.
     */
    fun stopPhonePairing() {
        pairingServer?.stop()
        pairingServer = null
        _uiState.update { it.copy(phonePairing = PhonePairingState()) }
    }

    /**
     * The UI calls this after applying received fields so the same fields are not applied again.
     */
    fun consumePairedFields() = _uiState.update { it.copy(phonePairing = it.phonePairing.copy(received = null)) }

    override fun onCleared() {
        pairingServer?.stop()
    }

    @StringRes
    private fun validationMessageFor(form: ProviderSetupForm): Int? {
        val state = _uiState.value
        return when (state.sourceType) {
            SetupSourceType.XTREAM -> when {
                normalizedUrl(form.serverUrl).toHttpUrlOrNull() == null -> R.string.setup_server_hint
                form.username.isBlank() -> R.string.setup_user_hint
                form.password.isBlank() -> R.string.setup_pass_hint
                else -> null
            }
            SetupSourceType.STALKER ->
                if (normalizedUrl(form.serverUrl).toHttpUrlOrNull() == null) R.string.setup_server_hint else null
            SetupSourceType.M3U -> when {
                // A local playlist location only has to be non-blank; a web one has to parse as a
                // URL.
                state.m3uTab == 1 && form.m3uUrl.isBlank() -> R.string.setup_file_browse_hint
                state.m3uTab == 0 && normalizedUrl(form.m3uUrl).toHttpUrlOrNull() == null -> R.string.setup_m3u_hint
                else -> null
            }
            SetupSourceType.JELLYFIN -> when {
                normalizedUrl(form.serverUrl).toHttpUrlOrNull() == null -> R.string.setup_server_hint
                form.username.isBlank() -> R.string.setup_user_hint
                else -> null
            }
        }
    }

    /**
     * Each branch yields the secret to store: the password for Xtream, the access token for
     * Jellyfin, and an empty string for Stalker and M3U.
     */
    private fun verifyAndStore(form: ProviderSetupForm) {
        _uiState.update { it.copy(isLoading = true, validationMessage = null, errorMessage = null) }
        viewModelScope.launch {
            val secret: Result<String> = when (_uiState.value.sourceType) {
                SetupSourceType.XTREAM -> clients.createXtream(0, XtreamConfig(normalizedUrl(form.serverUrl), form.username.trim(), form.password))
                    .authenticate().map { form.password }
                // A success without verified, or a ReadinessInconclusive error, both become the
                // inconclusive marker; other Stalker errors pass through unchanged.
                SetupSourceType.STALKER -> when (val profile = clients.createStalker(0, StalkerConfig(normalizedUrl(form.serverUrl), form.macAddress)).authenticate()) {
                    is Result.Success -> if (profile.data.verified) Result.success("") else inconclusive()
                    is Result.Error -> if (profile.exception is StalkerApiError.ReadinessInconclusive) inconclusive() else profile
                    Result.Loading -> Result.error("Unexpected loading state")
                }
                SetupSourceType.M3U -> readPlaylist(if (_uiState.value.m3uTab == 1) form.m3uUrl.trim() else normalizedUrl(form.m3uUrl))
                SetupSourceType.JELLYFIN -> clients.jellyfin.authenticate(normalizedUrl(form.serverUrl), form.username.trim(), form.password)
                    .map { it.accessToken }
            }
            // An inconclusive result opens the "save without verification" choice instead of
            // showing an error message; any other error shows its message.
            when (secret) {
                is Result.Success -> store(form, secret.data, verified = true)
                is Result.Error -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = secret.message.takeUnless { secret.exception is InconclusiveVerification },
                        stalkerVerificationInconclusive = secret.exception is InconclusiveVerification
                    )
                }
                Result.Loading -> Unit
            }
        }
    }

    /**
     * The marker exception lets the handler in verifyAndStore tell an unconfirmed portal from a
     * real failure.
     */
    private fun inconclusive(): Result<Nothing> = Result.error("Inconclusive", InconclusiveVerification())

    /**
     * Counts the playlist's entries; a playlist without any is refused.
     */
    private suspend fun readPlaylist(location: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Web addresses are fetched with OkHttp; anything else is opened as a content URI
            // through the content resolver.
            val count = if (location.startsWith("http://") || location.startsWith("https://")) {
                // use closes the response, including on the early error returns inside the block.
                okHttpClient.newCall(Request.Builder().url(location).build()).execute().use { response ->
                    if (!response.isSuccessful) return@withContext Result.error("The server answered HTTP ${response.code}.")
                    val body = response.body ?: return@withContext Result.error("The playlist is empty.")
                    m3uParser.parse(body.byteStream()) {}
                }
            } else {
                val stream = appContext.contentResolver.openInputStream(Uri.parse(location))
                    ?: return@withContext Result.error("The playlist file cannot be read.")
                stream.use { m3uParser.parse(it) {} }
            }
            // Success carries an empty string because an M3U provider stores no secret.
            if (count == 0) Result.error("The playlist has no channels.") else Result.success("")
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine really stops instead of reporting an
            // error.
            throw e
        } catch (e: Exception) {
            Result.error(e.message ?: "The playlist cannot be read.", e)
        }
    }

    private suspend fun store(form: ProviderSetupForm, secret: String, verified: Boolean) {
        val state = _uiState.value
        val type = when (state.sourceType) {
            SetupSourceType.XTREAM -> ProviderType.XTREAM_CODES
            SetupSourceType.STALKER -> ProviderType.STALKER_PORTAL
            SetupSourceType.M3U -> ProviderType.M3U
            SetupSourceType.JELLYFIN -> ProviderType.JELLYFIN
        }
        val serverUrl = when {
            // Non-M3U types use the server URL; M3U keeps a local location trimmed but as typed,
            // and normalizes only web addresses.
            state.sourceType != SetupSourceType.M3U -> normalizedUrl(form.serverUrl)
            state.m3uTab == 1 -> form.m3uUrl.trim()
            else -> normalizedUrl(form.m3uUrl)
        }
        val name = ProviderInputSanitizer.sanitizeProviderNameForEditing(form.name).trim()
            .ifBlank { serverUrl.toHttpUrlOrNull()?.host ?: Uri.parse(serverUrl).lastPathSegment ?: serverUrl }
        val provider = LegacyProvider(
            name = name,
            type = type,
            serverUrl = serverUrl,
            username = if (type == ProviderType.XTREAM_CODES || type == ProviderType.JELLYFIN) form.username.trim() else "",
            password = credentialCrypto.encryptIfNeeded(secret),
            stalkerMacAddress = if (type == ProviderType.STALKER_PORTAL) form.macAddress.trim().uppercase() else "",
            isActive = true,
            createdAt = System.currentTimeMillis(),
            stalkerCatalogMode = state.stalkerCatalogMode,
            stalkerProtocolPreference = state.stalkerProtocolPreference,
            stalkerRequestedProfileId = state.stalkerRequestedProfile.ifBlank { StalkerCompatibilityProfileIds.AUTO },
            stalkerProfileVerification = if (type == ProviderType.STALKER_PORTAL && verified) {
                StalkerProfileVerification.VERIFIED
            } else {
                StalkerProfileVerification.UNVERIFIED
            }
        )
        // The edited provider is read again; if it no longer exists, the form is added as a new
        // provider.
        val editing = editingProviderId?.let { providerRepository.getProvider(it) }
        val id = if (editing != null) {
            // The update keeps the original id, creation time and active flag, so editing does not
            // make a provider active.
            providerDao.update(provider.copy(id = editing.id, createdAt = editing.createdAt, isActive = editing.isActive).toEntity())
            editing.id
        } else {
            providerRepository.addProvider(provider)
        }
        // The guide and logo policies are saved only when a snapshot already exists for this id.
        providerSnapshots.getSnapshot(id)?.let { snapshot ->
            providerSnapshots.saveConfiguration(id, snapshot.configuration, state.guideSourcePolicy, state.channelLogoSourcePolicy)
        }
        syncScheduler.scheduleProviderSync(id, force = true, epgSyncMode = state.epgSyncMode)
        // Setting savedProviderId is the signal that the save finished.
        pendingStalkerForm = null
        _uiState.update { it.copy(isLoading = false, savedProviderId = id) }
    }

    private fun normalizedUrl(raw: String): String {
        val trimmed = raw.trim()
        return if (trimmed.isEmpty() || "://" in trimmed) trimmed else "http://$trimmed"
    }

    /**
     * Only Success is transformed; Error and Loading pass through.
     */
    private inline fun <T, R> Result<T>.map(transform: (T) -> R): Result<R> = when (this) {
        is Result.Success -> Result.success(transform(data))
        is Result.Error -> this
        Result.Loading -> Result.Loading
    }

    private class InconclusiveVerification : Exception("The portal did not confirm the device.")

    private companion object {
        val MAC_ADDRESS = Regex("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$")
    }
}
