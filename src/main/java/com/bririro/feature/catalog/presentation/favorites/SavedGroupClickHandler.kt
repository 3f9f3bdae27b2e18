/*
 * Binds one group to a group-click callback, giving a no-argument lambda that forwards that same
 * group on every click.
 */
package com.bririro.feature.catalog.presentation.favorites

internal class SavedGroupClickHandler(
  private val onGroupClick: (com.bririro.feature.catalog.presentation.favorites.SavedGroupManagementUiModel) -> kotlin.Unit,
  private val group: com.bririro.feature.catalog.presentation.favorites.SavedGroupManagementUiModel,
) : () -> kotlin.Unit {
  override fun invoke() {
    onGroupClick(group)
  }
}
