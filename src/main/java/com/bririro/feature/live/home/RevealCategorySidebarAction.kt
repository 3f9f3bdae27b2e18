/*
 * Bundles three Compose MutableState holders into a no-argument callback. Each call hands those
 * same holders to revealCategorySidebar, so its writes change the caller's state.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState

internal class RevealCategorySidebarAction(
    private val isCategorySidebarHidden: MutableState<Boolean>,
    private val pendingCategoryContentJumpCategoryId: MutableState<Long?>,
    private val sidebarRevealNonce: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        revealCategorySidebar(
            isCategorySidebarHidden = isCategorySidebarHidden,
            pendingCategoryContentJumpCategoryId = pendingCategoryContentJumpCategoryId,
            sidebarRevealNonce = sidebarRevealNonce
        )
    }
}
