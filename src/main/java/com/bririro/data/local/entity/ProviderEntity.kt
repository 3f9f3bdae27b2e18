package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ProviderStatus
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.StalkerBootstrapRecipe
import com.bririro.domain.model.StalkerCatalogMode
import com.bririro.domain.model.StalkerCompatibilityProfileIds
import com.bririro.domain.model.StalkerProfileVerification
import com.bririro.domain.model.StalkerProtocolFamily
import com.bririro.domain.model.StalkerProtocolPreference
import com.bririro.domain.model.StalkerTransportMode

/**
 * One row per provider; categories, channels, movies and series reference it and go with it.
 * The password column holds what the caller stored (backups store it encrypted).
 */
@Entity(tableName = "providers")
data class ProviderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String = "",
    val type: ProviderType,
    val serverUrl: String,
    val username: String = "",
    val password: String = "",
    val stalkerMacAddress: String = "",
    val isActive: Boolean = false,
    val status: ProviderStatus = ProviderStatus.ACTIVE,
    val lastSyncedAt: Long = 0,
    val createdAt: Long = 0,
    val catalogLayout: CatalogLayout = CatalogLayout.UNKNOWN,
    val catalogLayoutDetectionVersion: Int = 0,
    val stalkerMagPreset: String? = null,
    val stalkerCatalogMode: StalkerCatalogMode = StalkerCatalogMode.ON_DEMAND,
    val stalkerProtocolPreference: StalkerProtocolPreference = StalkerProtocolPreference.AUTO,
    val stalkerTransportMode: StalkerTransportMode = StalkerTransportMode.AUTO_STRICT,
    val stalkerRequestedProfileId: String = StalkerCompatibilityProfileIds.AUTO,
    val stalkerLearnedProfileId: String = StalkerCompatibilityProfileIds.AUTO,
    val stalkerProfileRevision: Int = 1,
    val stalkerProfileVerification: StalkerProfileVerification = StalkerProfileVerification.UNVERIFIED,
    val stalkerProtocolFamily: StalkerProtocolFamily = StalkerProtocolFamily.CLASSIC_MAG,
    val stalkerBootstrapRecipe: StalkerBootstrapRecipe = StalkerBootstrapRecipe.GENERIC_SAFE,
    val stalkerLastCapabilitySummary: String? = null,
    val stalkerLastEffectiveTimeZoneId: String = "",
    val stalkerFallbackTimeZoneId: String = "",
    val stalkerLastExpectedOffsetMs: Long = 0
)
