/*
 * Keeps each page outcome paired with the attempt that requested it.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.domain.model.Result

internal data class CategoryFetchResult(
    val attempt: CategoryFetchAttempt,
    val result: Result<StalkerPagedResult<*>>
)
