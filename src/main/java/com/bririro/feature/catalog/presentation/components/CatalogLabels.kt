package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * A category offered in a picker: a tap opens it, a long press (when given) opens its options.
 */
data class VodCategoryOption(
    val name: String,
    val count: Int,
    val isLocked: Boolean,
    val onClick: () -> Unit,
    val onLongClick: (() -> Unit)? = null
)

@Composable
internal fun RowScope.ManageListsLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$793026746$catalog_release`()(this)

@Composable
internal fun RowScope.BackToTypesLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$_316544085$catalog_release`()(this)

@Composable
internal fun RowScope.BackToListsLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$_571982134$catalog_release`()(this)

@Composable
internal fun RowScope.CloseLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$854413704$catalog_release`()(this)

@Composable
internal fun ListNameLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$_1759200271$catalog_release`()()

@Composable
internal fun ListDescriptionLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$147526440$catalog_release`()()

@Composable
internal fun RowScope.CancelLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$957184844$catalog_release`()(this)

@Composable
internal fun RowScope.CreateListLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$1668396161$catalog_release`()(this)

@Composable
internal fun RowScope.NewListLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$400548037$catalog_release`()(this)

@Composable
internal fun RowScope.RemoveItemLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$786736730$catalog_release`()(this)

@Composable
internal fun RowScope.SelectOtherListLabel() = `ComposableSingletons$TraktCustomListActionKt`.`getLambda$1096034659$catalog_release`()(this)
