package com.bririro.domain.manager

/**
 * A PIN-protected category with the identity of its provider.
 */
data class ProtectedCategoryBackup(
    val providerServerUrl: String,
    val providerUsername: String,
    val providerStalkerMacAddress: String?,
    val category: PortableCategoryReference? = null
)
