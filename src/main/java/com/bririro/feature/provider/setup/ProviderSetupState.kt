package com.bririro.feature.provider.setup

import androidx.annotation.StringRes
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.ProviderEpgSyncMode
import com.bririro.domain.model.ProviderXtreamLiveSyncMode
import com.bririro.domain.model.StalkerCatalogMode
import com.bririro.domain.model.StalkerCompatibilityProfileIds
import com.bririro.domain.model.StalkerProtocolPreference

/**
 * The source types the setup screen offers; M3U_URL and M3U_FILE are the two tabs of one M3U
 * source.
 */
enum class SourceType {
    XTREAM,
    STALKER,
    M3U_URL,
    M3U_FILE,
    JELLYFIN
}

/**
 * Why a portal's transport needs the user's consent before the app talks to it.
 */
enum class StalkerTransportChallenge {
    INSECURE_HTTP
}

/**
 * The setup form's choices and the progress of a save. A refused save carries either the
 * screen's own message (validationMessage) or the server's answer (errorMessage).
 */
data class ProviderSetupState(
    val sourceType: ProviderSetupViewModel.SetupSourceType = ProviderSetupViewModel.SetupSourceType.XTREAM,
    val m3uTab: Int = 0,
    val isEdit: Boolean = false,
    val epgSyncMode: ProviderEpgSyncMode = defaultEpgSyncModeFor(ProviderSetupViewModel.SetupSourceType.XTREAM),
    val xtreamLiveSyncMode: ProviderXtreamLiveSyncMode = ProviderXtreamLiveSyncMode.AUTO,
    val guideSourcePolicy: GuideSourcePolicy = GuideSourcePolicy.AUTO,
    val channelLogoSourcePolicy: ChannelLogoSourcePolicy = ChannelLogoSourcePolicy.SUPPLIER_PREFERRED,
    val stalkerCatalogMode: StalkerCatalogMode = StalkerCatalogMode.ON_DEMAND,
    val stalkerProtocolPreference: StalkerProtocolPreference = StalkerProtocolPreference.AUTO,
    val stalkerRequestedProfile: String = StalkerCompatibilityProfileIds.AUTO,
    val isLoading: Boolean = false,
    @StringRes val validationMessage: Int? = null,
    val errorMessage: String? = null,
    val stalkerTransportChallenge: StalkerTransportChallenge? = null,
    val stalkerVerificationInconclusive: Boolean = false,
    val savedProviderId: Long? = null,
    val phonePairing: PhonePairingState = PhonePairingState()
) {
    val selectedSourceType: SourceType
        get() = when (sourceType) {
            ProviderSetupViewModel.SetupSourceType.XTREAM -> SourceType.XTREAM
            ProviderSetupViewModel.SetupSourceType.STALKER -> SourceType.STALKER
            ProviderSetupViewModel.SetupSourceType.M3U -> if (m3uTab == 1) SourceType.M3U_FILE else SourceType.M3U_URL
            ProviderSetupViewModel.SetupSourceType.JELLYFIN -> SourceType.JELLYFIN
        }
}

/**
 * The phone pairing page: off, serving at address, or done; received holds the fields a phone
 * sent, until the screen takes them.
 */
data class PhonePairingState(
    val address: String? = null,
    val received: Map<String, String>? = null,
    val failed: Boolean = false
)
