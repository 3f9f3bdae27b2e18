/*
 * Sorts strings that end in /portal.php, in any case, before the rest; for example
 * ".../portal.php" comes before ".../load.php".
 */
package com.bririro.data.remote.stalker

import java.util.Comparator

class PortalPhpFirstComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        return compareValues(b.lowercase().endsWith("/portal.php"), a.lowercase().endsWith("/portal.php"))
    }
}
