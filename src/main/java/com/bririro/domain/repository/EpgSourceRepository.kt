package com.bririro.domain.repository

import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.EpgResolutionSummary
import com.bririro.domain.model.EpgSource
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.ProviderEpgSourceAssignment
import com.bririro.domain.model.Result
import com.bririro.domain.model.XmltvTimezonePolicy
import kotlinx.coroutines.flow.Flow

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

    fun getSources(): Flow<List<EpgSource>>

    /** The provider's sources, the one tried first first. */
    fun getAssignments(providerId: Long): Flow<List<ProviderEpgSourceAssignment>>

    /** Adds the source after the provider's other sources and matches its channels again. */
    suspend fun assignSourceToProvider(providerId: Long, sourceId: Long)

    suspend fun unassignSourceFromProvider(providerId: Long, sourceId: Long)

    /** Swaps the source with its neighbour before (up) or after it in the provider's order. */
    suspend fun moveAssignment(providerId: Long, sourceId: Long, up: Boolean)

    suspend fun setGuideSourcePolicy(providerId: Long, policy: GuideSourcePolicy)

    suspend fun setChannelLogoSourcePolicy(providerId: Long, policy: ChannelLogoSourcePolicy)
}
