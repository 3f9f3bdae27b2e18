/*
 * Pairs a category id with how many items it holds.
 */
package com.bririro.data.local.entity

data class CategoryCount(
    val categoryId: Long,
    val item_count: Int
)
