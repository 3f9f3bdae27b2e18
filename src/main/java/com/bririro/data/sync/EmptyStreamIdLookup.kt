/*
 * Provides a stream-ID lookup that ignores its arguments and always returns an empty set.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

internal val emptyStreamIdLookup: suspend (Long, ContentType) -> Set<Long> = { _, _ -> emptySet() }
