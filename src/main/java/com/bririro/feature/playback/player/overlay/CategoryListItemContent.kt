/*
 * Renders one row of the player overlay's category list as a composable function object that a
 * lazy list calls with its item scope and a row index. It works out selected, locked and focused
 * state for the row's category, picks a background from them, and draws a clickable TV surface.
 * The surface shows the name, an optional locked label, and then either a check mark or the item
 * count. When any row gains focus it reports overlay interaction through the callback. Only the
 * selected row attaches the shared overlay focus requester, so requests made on it land on the
 * current category.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Category

@OptIn(ExperimentalTvMaterial3Api::class)
internal class CategoryListItemContent(
    private val items: List<Category>,
    private val currentCategoryId: Long,
    private val isCategoryLocked: (Category) -> Boolean,
    private val onOverlayInteracted: () -> Unit,
    private val overlayFocusRequester: FocusRequester,
    private val onSelectCategory: (Category) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items, or this lookup throws IndexOutOfBoundsException.
        val category = items[index]
        val isSelected = category.id == currentCategoryId
        val isLocked = isCategoryLocked(category)
        // Focus is tracked per row and kept across recompositions. Only the focus callback below
        // updates it, and it drives the background choice.
        var isFocused by remember { mutableStateOf(false) }
        // Focus outranks selection. A focused selected row gets full brand colour, an unfocused
        // selected row gets brand at 20% alpha, and every other row gets surface at 68% alpha.
        val background = when {
            isFocused -> AppColors.brand
            isSelected -> AppColors.brand.copy(alpha = 0.2f)
            else -> AppColors.surface.copy(alpha = 0.68f)
        }
        // Keyed on the callback so the lambda stays the same instance between recompositions.
        // Interaction is reported only when focus is gained, not when it is lost.
        val onFocusChanged = remember(onOverlayInteracted) {
            { focusState: FocusState ->
                isFocused = focusState.isFocused
                if (focusState.isFocused) {
                    onOverlayInteracted()
                }
            }
        }
        // Both container colours receive the same background, and focusedScale is 1f. The surface
        // therefore neither recolours nor grows on focus, so the focus look comes only from the
        // computed background. If no category matches currentCategoryId, no row holds the overlay
        // focus requester.
        TvClickableSurface(
            onClick = remember(onSelectCategory, category) {
                { onSelectCategory(category) }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 2.dp)
                .onFocusChanged(onFocusChanged)
                .then(if (isSelected) Modifier.focusRequester(overlayFocusRequester) else Modifier),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = background,
                focusedContainerColor = background,
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Weight 1f gives the name all remaining width and cuts it to one ellipsized line,
                // so the trailing labels stay visible.
                Text(
                    text = category.name,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The locked label is shown whether or not the row is selected, and it comes
                // before the check mark or count.
                if (isLocked) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(
                            com.bririro.feature.playback.R.string.home_locked_short,
                        ),
                        color = Color.White.copy(alpha = 0.68f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // A selected row shows a check instead of its count. An unselected row shows its
                // count only when it is above zero, for example "5" for a count of 5, and shows
                // nothing for zero.
                if (isSelected) {
                    Text(
                        text = "\u2713",
                        color = Color.White.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(start = 8.dp),
                    )
                } else if (category.count > 0) {
                    Text(
                        text = "${category.count}",
                        color = Color.White.copy(alpha = 0.45f),
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(start = 8.dp),
                    )
                }
            }
        }
    }
}
