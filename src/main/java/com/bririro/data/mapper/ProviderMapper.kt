/*
 * Maps a stored provider row to the LegacyProvider domain model and back. Both directions copy the
 * same twenty-six fields one to one: connection settings, credentials, status, creation time and
 * catalogue layout. They also copy the Stalker settings, together with the profile, time zone and
 * offset values learned from the server. No value is converted, checked or defaulted on the way,
 * so both sides must declare every one of these fields.
 */
package com.bririro.data.mapper

import com.bririro.data.local.entity.ProviderEntity
import com.bririro.domain.model.LegacyProvider

/**
 * The password and MAC address are copied as the row holds them. catalogLayoutDetectionVersion and
 * the learned Stalker values travel together with the settings, so code working on the domain
 * model sees exactly what was last stored.
 */
fun ProviderEntity.toDomain(): LegacyProvider = LegacyProvider(
    id = id,
    name = name,
    type = type,
    serverUrl = serverUrl,
    username = username,
    password = password,
    stalkerMacAddress = stalkerMacAddress,
    isActive = isActive,
    status = status,
    createdAt = createdAt,
    catalogLayout = catalogLayout,
    catalogLayoutDetectionVersion = catalogLayoutDetectionVersion,
    stalkerMagPreset = stalkerMagPreset,
    stalkerCatalogMode = stalkerCatalogMode,
    stalkerProtocolPreference = stalkerProtocolPreference,
    stalkerTransportMode = stalkerTransportMode,
    stalkerRequestedProfileId = stalkerRequestedProfileId,
    stalkerLearnedProfileId = stalkerLearnedProfileId,
    stalkerProfileRevision = stalkerProfileRevision,
    stalkerProfileVerification = stalkerProfileVerification,
    stalkerProtocolFamily = stalkerProtocolFamily,
    stalkerBootstrapRecipe = stalkerBootstrapRecipe,
    stalkerLastCapabilitySummary = stalkerLastCapabilitySummary,
    stalkerLastEffectiveTimeZoneId = stalkerLastEffectiveTimeZoneId,
    stalkerFallbackTimeZoneId = stalkerFallbackTimeZoneId,
    stalkerLastExpectedOffsetMs = stalkerLastExpectedOffsetMs
)

/**
 * The domain model has no sync time; ProviderDao.update keeps the stored one.
 */
fun LegacyProvider.toEntity(): ProviderEntity = ProviderEntity(
    id = id,
    name = name,
    type = type,
    serverUrl = serverUrl,
    username = username,
    password = password,
    stalkerMacAddress = stalkerMacAddress,
    isActive = isActive,
    status = status,
    createdAt = createdAt,
    catalogLayout = catalogLayout,
    catalogLayoutDetectionVersion = catalogLayoutDetectionVersion,
    stalkerMagPreset = stalkerMagPreset,
    stalkerCatalogMode = stalkerCatalogMode,
    stalkerProtocolPreference = stalkerProtocolPreference,
    stalkerTransportMode = stalkerTransportMode,
    stalkerRequestedProfileId = stalkerRequestedProfileId,
    stalkerLearnedProfileId = stalkerLearnedProfileId,
    stalkerProfileRevision = stalkerProfileRevision,
    stalkerProfileVerification = stalkerProfileVerification,
    stalkerProtocolFamily = stalkerProtocolFamily,
    stalkerBootstrapRecipe = stalkerBootstrapRecipe,
    stalkerLastCapabilitySummary = stalkerLastCapabilitySummary,
    stalkerLastEffectiveTimeZoneId = stalkerLastEffectiveTimeZoneId,
    stalkerFallbackTimeZoneId = stalkerFallbackTimeZoneId,
    stalkerLastExpectedOffsetMs = stalkerLastExpectedOffsetMs
)
