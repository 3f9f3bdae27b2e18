package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text

import com.bririro.core.ui.design.AppColors
import com.bririro.feature.catalog.R

/**
 * Every label here is created once and reused, so each getter always returns the same instance.
 */
internal object `ComposableSingletons$TraktCustomListActionKt` {
  private val customListsActionLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.trakt_custom_lists_action))
  }

  /**
   * firstBackLabel, secondBackLabel and thirdBackLabel show the same string but are separate
   * instances, each tied to its own getter.
   */
  private val firstBackLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.trakt_custom_lists_back))
  }

  /**
   * It has no receiver, unlike the row labels, so it fits slots typed as a plain composable
   * lambda.
   */
  private val nameFieldLabel: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.trakt_custom_lists_name),
          color = AppColors.TextSecondary
      )
  }

  /**
   * It is receiver-less and uses the same secondary colour as the name field label.
   */
  private val optionalDescriptionLabel: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.trakt_custom_lists_optional_description),
          color = AppColors.TextSecondary
      )
  }

  private val secondBackLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.trakt_custom_lists_back))
  }

  private val createLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.trakt_custom_lists_create))
  }

  private val createNewLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.trakt_custom_lists_create_new))
  }

  private val removeItemLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.trakt_custom_list_remove_item))
  }

  private val thirdBackLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.trakt_custom_lists_back))
  }

  private val changeItemLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.trakt_custom_lists_change_item))
  }

  /**
   * This uses settings_cancel, while the reorder bar's cancel uses action_cancel.
   */
  private val cancelLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.settings_cancel))
  }

  /**
   * Getter order differs from field order, so match getters by the field they return, not by
   * position.
   */
  fun `getLambda$_1759200271$catalog_release`(): @Composable () -> Unit {
      return nameFieldLabel
  }

  fun `getLambda$_316544085$catalog_release`(): @Composable RowScope.() -> Unit {
      return firstBackLabel
  }

  fun `getLambda$_571982134$catalog_release`(): @Composable RowScope.() -> Unit {
      return secondBackLabel
  }

  fun `getLambda$1096034659$catalog_release`(): @Composable RowScope.() -> Unit {
      return changeItemLabel
  }

  fun `getLambda$147526440$catalog_release`(): @Composable () -> Unit {
      return optionalDescriptionLabel
  }

  fun `getLambda$1668396161$catalog_release`(): @Composable RowScope.() -> Unit {
      return createLabel
  }

  fun `getLambda$400548037$catalog_release`(): @Composable RowScope.() -> Unit {
      return createNewLabel
  }

  fun `getLambda$786736730$catalog_release`(): @Composable RowScope.() -> Unit {
      return removeItemLabel
  }

  fun `getLambda$793026746$catalog_release`(): @Composable RowScope.() -> Unit {
      return customListsActionLabel
  }

  fun `getLambda$854413704$catalog_release`(): @Composable RowScope.() -> Unit {
      return thirdBackLabel
  }

  fun `getLambda$957184844$catalog_release`(): @Composable RowScope.() -> Unit {
      return cancelLabel
  }
}
