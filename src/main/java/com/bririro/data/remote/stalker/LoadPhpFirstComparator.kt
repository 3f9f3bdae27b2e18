/*
 * Sorts strings that end in /server/load.php, in any case, ahead of all other strings.
 */
package com.bririro.data.remote.stalker

import java.util.Comparator

class LoadPhpFirstComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        return compareValues(b.lowercase().endsWith("/server/load.php"), a.lowercase().endsWith("/server/load.php"))
    }
}
