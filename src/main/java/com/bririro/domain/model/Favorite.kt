package com.bririro.domain.model

/**
 * A saved item. groupId is null for the plain favourites list and a VirtualGroup id otherwise.
 * remoteContentId is the provider's id of the item, kept so a backup can find it again after the
 * local ids change.
 */
data class Favorite(
    val id: Long = 0,
    val providerId: Long,
    val contentId: Long,
    val contentType: ContentType,
    val groupId: Long? = null,
    val position: Int = 0,
    val remoteContentId: String? = null
)
