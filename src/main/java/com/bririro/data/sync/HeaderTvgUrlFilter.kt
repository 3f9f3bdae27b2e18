/*
 * Checks the size of a parsed playlist header's EPG URLs and user agent, keeps only the EPG URLs
 * the security policy accepts, and stores the filtered copy in a shared reference.
 */
package com.bririro.data.sync

import com.bririro.data.parser.M3uParser
import com.bririro.data.util.UrlSecurityPolicy
import kotlin.jvm.internal.Ref

internal class HeaderTvgUrlFilter(
    private val importer: SyncManagerM3uImporter,
    private val warnings: MutableList<String>,
    private val headerRef: Ref.ObjectRef<M3uParser.M3uHeader?>
) {
    suspend operator fun invoke(header: M3uParser.M3uHeader) {
        importer.requireM3uFieldBounds(header.tvgUrls + listOfNotNull(header.userAgent))
        val safeTvgUrls = header.tvgUrls.filter { candidate ->
            UrlSecurityPolicy.validateOptionalEpgUrl(candidate) == null
        }
        // Only one warning is added per header, however many URLs were dropped.
        if (safeTvgUrls.size != header.tvgUrls.size) {
            warnings += "Ignored unsupported EPG URL from playlist header."
        }
        headerRef.element = header.copy(tvgUrls = safeTvgUrls)
    }
}
