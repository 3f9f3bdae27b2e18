/*
 * Binds one group to the long-click callback, giving a no-argument lambda that passes that same
 * group to `onGroupLongClick` on every call.
 */
package com.bririro.feature.catalog.presentation.favorites

internal class SavedGroupLongClickHandler(
  private val onGroupLongClick: (com.bririro.feature.catalog.presentation.favorites.SavedGroupManagementUiModel) -> kotlin.Unit,
  private val group: com.bririro.feature.catalog.presentation.favorites.SavedGroupManagementUiModel,
) : () -> kotlin.Unit {
  override fun invoke() {
    onGroupLongClick(group)
  }
}
