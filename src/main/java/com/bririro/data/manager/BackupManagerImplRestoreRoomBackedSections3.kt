package com.bririro.data.manager

import com.bririro.data.mapper.toEntity
import com.bririro.domain.manager.BackupConflictStrategy
import com.bririro.domain.manager.BackupData
import com.bririro.domain.manager.BackupImportPlan
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderStatus
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.StalkerBootstrapRecipe
import com.bririro.domain.model.StalkerCatalogMode
import com.bririro.domain.model.StalkerCompatibilityRegistry
import com.bririro.domain.model.StalkerProfileVerification
import com.bririro.domain.model.StalkerProtocolFamily
import com.bririro.domain.model.StalkerProtocolPreference
import com.bririro.domain.model.StalkerTransportMode
import kotlin.jvm.internal.Ref

/**
 * Restores providers and the sections that reference them, then the saved library and playback
 * history. storedProviders is a shared Ref, so the reload below is also visible to the caller.
 */
private suspend fun BackupManagerImpl.restoreRoomBackedSections3(
    importProviders: Boolean,
    backupData: BackupData,
    skippedSections: MutableList<String>,
    plan: BackupImportPlan,
    unresolvedReferences: MutableList<String>,
    storedProviders: Ref.ObjectRef<List<LegacyProvider>>,
    importedSections: MutableList<String>
) {
    // Everything in this branch depends on provider ids, so the whole group is skipped when
    // providers are not imported.
    if (importProviders) {
        val backupProviders = backupData.providers
        if (backupProviders == null) {
            skippedSections += "Providers"
        } else {
            // Matching only considers stored providers of the same type, so equal credentials
            // under another type never count as a match.
            backupProviders.forEach { provider ->
                val typeCandidates = storedProviders.element.filter { it.type == provider.type }
                val exactCredentialsMatch = typeCandidates.findMatchingProvider(
                    provider.serverUrl,
                    provider.username,
                    provider.stalkerMacAddress
                )
                // With KEEP_EXISTING a matched provider is left as is. Under any other strategy it
                // is overwritten but keeps its stored id.
                if (exactCredentialsMatch != null && plan.conflictStrategy == BackupConflictStrategy.KEEP_EXISTING) {
                    return@forEach
                }

                // 0 marks a new row. The id actually used comes from insert's return value below.
                val existingId = exactCredentialsMatch?.id ?: 0L
                // Catalog mode exists in backups from version 9 on. Older backups fall back to
                // ON_DEMAND.
                val restoredLensPolicy = if (backupData.version >= 9) {
                    provider.stalkerCatalogMode
                } else {
                    StalkerCatalogMode.ON_DEMAND
                }
                val restoredProtocolPreference = if (backupData.version >= 10) {
                    provider.stalkerProtocolPreference
                } else {
                    StalkerProtocolPreference.AUTO
                }
                // Backups before version 10 have no profile ids, so both ids are derived from the
                // legacy MAG preset.
                val restoredRequestedProfileId = if (backupData.version >= 10) {
                    provider.stalkerRequestedProfileId
                } else {
                    StalkerCompatibilityRegistry.idForLegacyPreset(provider.stalkerMagPreset)
                }
                val restoredLearnedProfileId = if (backupData.version >= 10) {
                    provider.stalkerLearnedProfileId
                } else {
                    StalkerCompatibilityRegistry.idForLegacyPreset(provider.stalkerMagPreset)
                }
                val restoredProfileRevision = if (backupData.version >= 10) {
                    provider.stalkerProfileRevision
                } else {
                    1
                }
                val restoredProfileVerification = if (backupData.version >= 10) {
                    provider.stalkerProfileVerification
                } else {
                    StalkerProfileVerification.VERIFIED
                }
                val restoredProtocolFamily = if (backupData.version >= 10) {
                    provider.stalkerProtocolFamily
                } else {
                    StalkerProtocolFamily.CLASSIC_MAG
                }
                // These fields are reset on every restore, whatever the backup version: recipe,
                // transport mode, capability summary, time zones and expected offset.
                val restoredBootstrapRecipe = StalkerBootstrapRecipe.GENERIC_SAFE
                val providerForStorage = provider.copy(
                    id = existingId,
                    stalkerCatalogMode = restoredLensPolicy,
                    stalkerProtocolPreference = restoredProtocolPreference,
                    stalkerTransportMode = StalkerTransportMode.AUTO_STRICT,
                    stalkerRequestedProfileId = restoredRequestedProfileId,
                    stalkerLearnedProfileId = restoredLearnedProfileId,
                    stalkerProfileRevision = restoredProfileRevision,
                    stalkerProfileVerification = restoredProfileVerification,
                    stalkerProtocolFamily = restoredProtocolFamily,
                    stalkerBootstrapRecipe = restoredBootstrapRecipe,
                    stalkerLastCapabilitySummary = null,
                    stalkerLastEffectiveTimeZoneId = "",
                    stalkerFallbackTimeZoneId = "",
                    stalkerLastExpectedOffsetMs = 0L,
                    isActive = if (provider.type == ProviderType.STALKER_PORTAL && provider.serverUrl.startsWith("http://", ignoreCase = true)) false else provider.isActive,
                    status = if (provider.type == ProviderType.STALKER_PORTAL && provider.serverUrl.startsWith("http://", ignoreCase = true)) ProviderStatus.PARTIAL else provider.status
                )

                // Credentials are stored through credentialCrypto rather than as they appear in
                // the backup.
                val secureEntity = providerForStorage.toSecureEntityForBackup(credentialCrypto)
                val persistedId = if (exactCredentialsMatch == null) {
                    providerDao.insert(secureEntity)
                } else {
                    providerDao.update(secureEntity)
                    exactCredentialsMatch.id
                }
                val storedProvider = providerForStorage.copy(id = persistedId)
                persistRestoredProvider(persistedId, storedProvider)
            }

            // Reloaded so later sections map backup ids to the ids just written. Example: a backup
            // id of 7 may now be stored as 12.
            storedProviders.element = loadStoredProviders()
            // Only an id that maps to a restored provider is made active. Unknown or non-numeric
            // values are ignored.
            backupData.preferences?.get("lastActiveProviderId")?.toLongOrNull()?.let { oldId ->
                resolveProviderIdMap(storedProviders.element, backupProviders)[oldId]?.let { newId ->
                    providerDao.setActive(newId)
                }
            }
            backupData.combinedM3uProfiles?.let { profiles ->
                unresolvedReferences += restoreCombinedM3uProfiles(
                    profiles = profiles,
                    activeLiveSource = backupData.activeLiveSource,
                    storedProviders = storedProviders.element,
                    conflictStrategy = plan.conflictStrategy
                )
            }
            // Marked imported even when KEEP_EXISTING skipped every provider.
            importedSections += "Providers"
            if (backupData.combinedM3uProfiles != null) {
                importedSections += "Combined M3U Profiles"
            }
        }

        backupData.epgSources?.let { sources ->
            val dao = epgSourceDao
            if (dao == null) {
                skippedSections += "EPG Sources"
            } else {
                // Sources are matched by URL, not by id.
                sources.forEach { source ->
                    val existing = dao.getByUrl(source.url)
                    if (existing != null && plan.conflictStrategy == BackupConflictStrategy.KEEP_EXISTING) {
                        return@forEach
                    }

                    // Refresh state, errors and cache validators from the backup are cleared, so
                    // the restored source starts with no refresh history.
                    val entity = source.copy(
                        id = existing?.id ?: 0L,
                        lastRefreshAt = 0L,
                        lastSuccessAt = 0L,
                        lastError = null,
                        etag = null,
                        lastModified = null
                    ).toEntity()
                    if (existing == null) {
                        dao.insert(entity)
                    } else {
                        dao.update(entity)
                    }
                }
                importedSections += "EPG Sources"
            }
        }
        // This still runs when the backup has no providers section. References then resolve only
        // against providers already stored.
        backupData.providerEpgAssignments?.let { assignments ->
            unresolvedReferences += restoreProviderEpgAssignments(
                assignments = assignments,
                backupProviders = backupData.providers.orEmpty(),
                storedProviders = storedProviders.element,
                conflictStrategy = plan.conflictStrategy
            )
            importedSections += "Provider EPG Assignments"
        }

        backupData.manualEpgMappings?.let { mappings ->
            unresolvedReferences += restoreManualEpgMappings(
                mappings = mappings,
                backupProviders = backupData.providers.orEmpty(),
                storedProviders = storedProviders.element,
                conflictStrategy = plan.conflictStrategy
            )
            importedSections += "Manual EPG Mappings"
        }

        val m3uClassificationOverrides = backupData.m3uClassificationOverrides
        val m3uClassificationRules = backupData.m3uClassificationRules
        // Overrides take precedence. Rules are passed along with them, and only restored alone
        // when there are no overrides. The section is never restored twice.
        when {
            m3uClassificationOverrides != null -> {
                unresolvedReferences += restoreM3uClassification(
                    overrides = m3uClassificationOverrides,
                    classificationRules = m3uClassificationRules.orEmpty(),
                    backupProviders = backupData.providers.orEmpty(),
                    storedProviders = storedProviders.element,
                    conflictStrategy = plan.conflictStrategy
                )
                importedSections += "M3U Classification"
            }

            m3uClassificationRules != null -> {
                unresolvedReferences += restoreM3uClassification(
                    overrides = emptyList(),
                    classificationRules = m3uClassificationRules,
                    backupProviders = backupData.providers.orEmpty(),
                    storedProviders = storedProviders.element,
                    conflictStrategy = plan.conflictStrategy
                )
                importedSections += "M3U Classification"
            }
        }

        backupData.programReminders?.let { reminders ->
            unresolvedReferences += restoreProgramReminders(
                reminders = reminders,
                storedProviders = storedProviders.element,
                conflictStrategy = plan.conflictStrategy
            )
            importedSections += "Program Reminders"
        }
    } else {
        skippedSections += "Providers"
        if (backupData.combinedM3uProfiles != null) {
            skippedSections += "Combined M3U Profiles"
        }
        if (backupData.epgSources?.isNotEmpty() == true) {
            skippedSections += "EPG Sources"
        }
        if (backupData.providerEpgAssignments != null) {
            skippedSections += "Provider EPG Assignments"
        }
        if (backupData.manualEpgMappings != null) {
            skippedSections += "Manual EPG Mappings"
        }
        if (backupData.m3uClassificationOverrides != null || backupData.m3uClassificationRules != null) {
            skippedSections += "M3U Classification"
        }
        if (backupData.programReminders != null) {
            skippedSections += "Program Reminders"
        }
    }

    // Runs even when providers were not imported. It then resolves against the providers that were
    // stored before this step.
    if (plan.importSavedLibrary) {
        unresolvedReferences += restoreSavedLibrary(
            backupData = backupData,
            storedProviders = storedProviders.element,
            conflictStrategy = plan.conflictStrategy
        )
        importedSections += "Saved Library"
    } else {
        skippedSections += "Saved Library"
    }

    if (plan.importPlaybackHistory) {
        val playbackHistory = backupData.playbackHistory
        // A backup without playback history is reported as skipped, even when the plan asked for
        // it.
        if (playbackHistory != null) {
            unresolvedReferences += restorePlaybackHistory(
                entries = playbackHistory,
                storedProviders = storedProviders.element,
                backupProviders = backupData.providers.orEmpty(),
                conflictStrategy = plan.conflictStrategy
            )
            importedSections += "Playback History"
        } else {
            skippedSections += "Playback History"
        }
    } else {
        skippedSections += "Playback History"
    }
}
