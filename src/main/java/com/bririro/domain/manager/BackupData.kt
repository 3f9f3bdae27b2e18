package com.bririro.domain.manager

import com.bririro.domain.model.EpgSource
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.PlaybackHistory

/**
 * The content of a backup file. A null section was not in the backup, which is not the same as
 * an empty one. version tells which fields the writer knew about.
 */
data class BackupData(
    val version: Int,
    val providers: List<LegacyProvider>? = null,
    val preferences: Map<String, String>? = null,
    val combinedM3uProfiles: List<CombinedM3uProfileBackup>? = null,
    val activeLiveSource: ActiveLiveSourceBackup? = null,
    val epgSources: List<EpgSource>? = null,
    val providerEpgAssignments: List<ProviderEpgAssignmentBackup>? = null,
    val manualEpgMappings: List<ManualEpgMappingBackup>? = null,
    val m3uClassificationOverrides: List<M3uClassificationOverrideBackup>? = null,
    val m3uClassificationRules: List<M3uClassificationRuleBackup>? = null,
    val programReminders: List<ProgramReminderBackup>? = null,
    val playbackHistory: List<PlaybackHistory>? = null,
    val favorites: List<PortableFavoriteBackup>? = null,
    val customGroups: List<PortableCustomGroupBackup>? = null,
    val protectedCategories: List<ProtectedCategoryBackup>? = null,
    val scheduledRecordings: List<ScheduledRecordingBackup>? = null
)
