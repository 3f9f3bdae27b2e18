package com.bririro.feature.catalog.api

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo

/** Lets installed plugins prepare a catalog item's stream before it is fetched. */
interface CatalogStreamPreparer {
    /**
     * Callers should use the StreamInfo inside the returned Result, not the input.
     */
    suspend fun prepare(streamInfo: StreamInfo): Result<StreamInfo>
}
