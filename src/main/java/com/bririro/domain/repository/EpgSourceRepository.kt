package com.bririro.domain.repository

import com.bririro.domain.model.EpgResolutionSummary
import com.bririro.domain.model.Result
import com.bririro.domain.model.XmltvTimezonePolicy

/**
 * External XMLTV guide sources and how they resolve for each provider.
 */
interface EpgSourceRepository {
    /**
     * timezoneId is used only with XmltvTimezonePolicy.EXPLICIT_ZONE.
     */
    suspend fun addSource(
        name: String,
        url: String,
        timezonePolicy: XmltvTimezonePolicy,
        timezoneId: String?
    ): Result<Unit>

    suspend fun getResolutionSummary(providerId: Long): EpgResolutionSummary
}
