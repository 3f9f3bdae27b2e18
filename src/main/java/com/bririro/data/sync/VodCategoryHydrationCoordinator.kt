package com.bririro.data.sync

/**
 * Retry limit per category; the page functions record a literal 3.
 */
private const val STALKER_CATEGORY_RETRY_BUDGET = 3
private const val STALKER_COMPLETE_PAGE_BATCH_SIZE = 200
