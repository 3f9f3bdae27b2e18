/*
 * Discovery kinds, each holding a path segment in apiPath.
 */
package com.bririro.domain.trakt

enum class TraktDiscoveryKind(val apiPath: String) {
    TRENDING("trending"),
    POPULAR("popular")
}
