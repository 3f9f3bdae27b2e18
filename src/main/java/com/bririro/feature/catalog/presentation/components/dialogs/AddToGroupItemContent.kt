/*
 * Renders one row of a group-membership list: the category name plus a button that adds the
 * category to a group or removes it, depending on whether its id appears in memberOfGroups. The
 * class holds the list and both callbacks, and invoke builds the row for one index inside a lazy
 * list scope. Like AddToGroupItemKey and AddToGroupItemContentType, it looks the item up by index,
 * so all three need the same list for their indices to line up.
 */
package com.bririro.feature.catalog.presentation.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.domain.model.Category
import com.bririro.feature.catalog.R

class AddToGroupItemContent(
    private val items: List<Category>,
    private val memberOfGroups: List<String>,
    private val safeRemoveFromGroup: (Category) -> Unit,
    private val safeAddToGroup: (Category) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must be within the bounds of items, or List.get throws.
        val category = items[index]
        // Ids are compared as strings, so a category with id 7 counts as a member only if
        // memberOfGroups holds the entry "7".
        val isMember = memberOfGroups.contains(category.id.toString())
        // Kept per row through remember, and updated by onFocusChanged below, so the background,
        // border and colors can follow focus.
        var focused by remember { mutableStateOf(false) }
        // Toggles membership: removes the item from a group it belongs to, otherwise adds it
        val groupAction = {
            if (isMember) safeRemoveFromGroup(category)
            else safeAddToGroup(category)
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = category.name,
                color = AppColors.textPrimary,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )

            // groupAction is wired to both onClick and mouseClickable, so pointer clicks toggle
            // membership too. When focused, the button uses the focus color, black text and a 3dp
            // border. When not focused, members get the live color at 20% alpha and non-members
            // get brandMuted at 40% alpha.
            Button(
                onClick = groupAction,
                modifier = Modifier
                    .background(if (focused) AppColors.focus else Color.Transparent, CircleShape)
                    .onFocusChanged { focused = it.isFocused }
                    .border(if (focused) 3.dp else 0.dp, if (focused) AppColors.focus else Color.Transparent, CircleShape)
                    .mouseClickable(onClick = groupAction),
                colors = ButtonDefaults.colors(
                    containerColor = if (focused) AppColors.focus else if (isMember) AppColors.live.copy(alpha = 0.2f) else AppColors.brandMuted.copy(alpha = 0.4f),
                    contentColor = if (focused) Color.Black else AppColors.textPrimary
                )
            ) {
                // The label follows isMember, so it always names the action groupAction will take.
                Text(
                    if (isMember) stringResource(R.string.add_group_remove_btn)
                    else stringResource(R.string.add_group_add_btn)
                )
            }
        }
    }
}
