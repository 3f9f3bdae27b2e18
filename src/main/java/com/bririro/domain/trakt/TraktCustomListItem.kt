/*
 * One entry of a custom list, keyed by its identity, with an optional year, rank and listItemId.
 */
package com.bririro.domain.trakt

data class TraktCustomListItem(
    val identity: TraktCustomListItemIdentity,
    val title: String,
    val year: Int? = null,
    val rank: Int? = null,
    val listItemId: Long? = null
) {
    /**
     * A blank title throws; listItemId may be null, but when it is set it must be positive, so 0
     * throws.
     */
    init {
        require(title.isNotBlank())
        require(listItemId == null || listItemId > 0)
    }
}
