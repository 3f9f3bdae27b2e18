package com.bririro.domain.repository

import com.bririro.domain.model.Result

interface EpgRepository {
    /**
     * Loads the provider's guide from an XMLTV URL.
     */
    suspend fun refreshEpg(providerId: Long, url: String): Result<Unit>
}
