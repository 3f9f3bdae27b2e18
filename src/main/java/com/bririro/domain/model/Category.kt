package com.bririro.domain.model

/**
 * A category (group) of one content type. Virtual categories are the app's own groups (favourites,
 * recents, custom groups) rather than the provider's; they use negative ids such as -999 and -998.
 */
data class Category(
    val id: Long,
    val name: String,
    val type: ContentType = ContentType.LIVE,
    val count: Int = 0,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false,
    val isVirtual: Boolean = false
)

/**
 * Stored by name; an unknown stored name falls back to DEFAULT.
 */
enum class CategorySortMode {
    DEFAULT,
    TITLE_ASC,
    TITLE_DESC,
    COUNT_DESC,
    COUNT_ASC
}

/**
 * A user-made group of saved items of one content type.
 */
data class VirtualGroup(
    val id: Long,
    val name: String,
    val contentType: ContentType
)

/**
 * A live category of a combined M3U profile: the same-named categories of the member providers,
 * each one a binding.
 */
data class CombinedCategory(
    val category: Category,
    val bindings: List<CombinedCategoryBinding>
)

data class CombinedCategoryBinding(
    val providerId: Long,
    val categoryId: Long
)
