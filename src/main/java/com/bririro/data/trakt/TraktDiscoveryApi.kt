/*
 * Declares one suspend call that returns a single page of discovery results for a category.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktDiscoveryCategory
import com.bririro.domain.trakt.TraktDiscoveryPage

interface TraktDiscoveryApi {
    suspend fun discover(category: TraktDiscoveryCategory, page: Int): TraktDiscoveryPage
}
