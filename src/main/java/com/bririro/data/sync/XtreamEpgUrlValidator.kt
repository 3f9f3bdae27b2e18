/*
 * Exposes the policy's Xtream EPG URL check as a plain function reference.
 */
package com.bririro.data.sync

import com.bririro.data.util.UrlSecurityPolicy

internal fun xtreamEpgUrlValidator(policy: UrlSecurityPolicy): (String) -> String =
    policy::validateXtreamEpgUrl
