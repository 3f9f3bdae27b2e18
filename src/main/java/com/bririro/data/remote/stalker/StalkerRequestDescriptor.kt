/*
 * Describes one request and derives a key for spotting duplicate requests.
 */
package com.bririro.data.remote.stalker

data class StalkerRequestDescriptor(
    val contentType: String,
    val action: String,
    val categoryKey: String? = null,
    val itemKey: String? = null,
    val page: Int? = null,
    val workId: String? = null
) {
    // Parts are joined with the unit separator character.
    internal fun dedupeKey(): String =
        listOf(contentType, action, categoryKey.orEmpty(), itemKey.orEmpty(), page?.toString().orEmpty())
            .joinToString("\u001F")
}
