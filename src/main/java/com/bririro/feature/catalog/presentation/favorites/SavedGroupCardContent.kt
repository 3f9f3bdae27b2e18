/*
 * Draws the text body of a saved-group card inside a `Box`. It shows the group name, then a dimmed
 * subtitle whose string resource depends on whether the group is promoted on the home screen. Both
 * subtitle strings are formatted with the group's item count.
 */
package com.bririro.feature.catalog.presentation.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim

internal class SavedGroupCardContent(
  private val group: com.bririro.feature.catalog.presentation.favorites.SavedGroupManagementUiModel,
) {
  @Composable
  operator fun invoke(
    scope: BoxScope
  ) {
    // Insets the text from the card edges, with 6dp between the name and the subtitle.
    val modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)
    val verticalArrangement = Arrangement.spacedBy(6.dp)
    val horizontalAlignment = Alignment.Start
    Column(
        modifier = modifier,
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment) {
      // The name is kept to one line, and long names end in an ellipsis.
      Text(
          text = group.group.name,
          color = onSurface,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          style = MaterialTheme.typography.titleSmall)
      // With `isPromotedOnHome` true and an `itemCount` of 3, the `saved_group_manage_promoted`
      // string is formatted with 3. Otherwise `saved_group_manage_count` is formatted with 3.
      Text(
          text = if (group.isPromotedOnHome) {
            stringResource(
                com.bririro.feature.catalog.R.string.saved_group_manage_promoted,
                group.itemCount)
          } else {
            stringResource(
                com.bririro.feature.catalog.R.string.saved_group_manage_count, group.itemCount)
          },
          color = onSurfaceDim,
          style = MaterialTheme.typography.bodySmall)
    }
  }
}
