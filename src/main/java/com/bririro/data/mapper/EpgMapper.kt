/*
 * Maps guide programmes and guide sources between storage rows and domain models. ProgramEntity
 * and Program convert both ways over the same eight fields, so a round trip keeps every one of
 * them. External XMLTV programmes map only to the domain, taking their provider from the caller.
 * EpgSource maps both ways, renaming lastModified to the entity's lastModifiedHeader.
 */
package com.bririro.data.mapper

import com.bririro.data.local.entity.EpgProgrammeEntity
import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.domain.model.EpgSource
import com.bririro.domain.model.Program

fun ProgramEntity.toDomain(): Program = Program(
    id = id,
    channelId = channelId,
    providerId = providerId,
    title = title,
    description = description,
    startTime = startTime,
    endTime = endTime,
    hasArchive = hasArchive
)

fun Program.toEntity(): ProgramEntity = ProgramEntity(
    id = id,
    channelId = channelId,
    providerId = providerId,
    title = title,
    description = description,
    startTime = startTime,
    endTime = endTime,
    hasArchive = hasArchive
)

/**
 * An external programme as the guide shows it for providerId; its channelId is the XMLTV id.
 */
fun EpgProgrammeEntity.toDomainProgram(providerId: Long): Program = Program(
    id = id,
    channelId = xmltvChannelId,
    providerId = providerId,
    title = title,
    description = description,
    startTime = startTime,
    endTime = endTime
)

fun EpgSource.toEntity(): EpgSourceEntity = EpgSourceEntity(
    id = id,
    name = name,
    url = url,
    timezonePolicy = timezonePolicy,
    timezoneId = timezoneId,
    lastRefreshAt = lastRefreshAt,
    lastSuccessAt = lastSuccessAt,
    lastError = lastError,
    etag = etag,
    lastModifiedHeader = lastModified
)

/**
 * This is the inverse of EpgSource.toEntity. The entity's lastModifiedHeader comes back as
 * lastModified, and etag is kept so that later refreshes can send it again.
 */
fun EpgSourceEntity.toDomain(): EpgSource = EpgSource(
    id = id,
    name = name,
    url = url,
    timezonePolicy = timezonePolicy,
    timezoneId = timezoneId,
    lastRefreshAt = lastRefreshAt,
    lastSuccessAt = lastSuccessAt,
    lastError = lastError,
    etag = etag,
    lastModified = lastModifiedHeader
)
