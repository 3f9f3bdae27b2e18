/*
 * Summary of one custom list that is checked on construction; privacy defaults to "private" and
 * itemCount to zero.
 */
package com.bririro.domain.trakt

data class TraktCustomList(
    val id: Long,
    val name: String,
    val description: String? = null,
    val privacy: String = "private",
    val itemCount: Int = 0
) {
    /**
     * Construction throws IllegalArgumentException for a non-positive id, a blank name or a
     * negative itemCount.
     */
    init {
        require(id > 0)
        require(name.isNotBlank())
        require(itemCount >= 0)
    }
}
