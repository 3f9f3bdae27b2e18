/*
 * Represents one category fetch as success with items, empty, or failure with its error; every
 * case carries the category name.
 */
package com.bririro.data.sync

sealed interface CategoryFetchOutcome<out T> {
    data class Success<T>(
        val categoryName: String,
        val items: List<T>,
        val rawCount: Int = items.size
    ) : CategoryFetchOutcome<T>

    data class Empty(val categoryName: String) : CategoryFetchOutcome<Nothing>

    data class Failure(
        val categoryName: String,
        val error: Throwable
    ) : CategoryFetchOutcome<Nothing>
}
