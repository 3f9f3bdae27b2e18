/*
 * Renders one row of a lazy list of category groups, taking the group at the given index from
 * items and checking memberOfGroups to decide whether its button removes or adds. Both the
 * button's onClick and mouseClickable run the same lambda, which calls the removal or addition
 * callback passed in by the caller. A remembered focus flag drives the button's background, border
 * and colors.
 */
package com.bririro.app.ui.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
import com.bririro.app.R
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.domain.model.Category

/** One group row: the group's name and a button that adds the item to it or removes it from it. */
class GroupItemContent(
    private val items: List<Category>,
    private val memberOfGroups: List<Any?>,
    private val safeRemoveFromGroup: (Category) -> Unit,
    private val safeAddToGroup: (Category) -> Unit,
) {
    /**
     * The index must be inside items' bounds, otherwise the lookup throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val categoryGroup = items[index]
        // Membership compares categoryGroup.id against memberOfGroups entries by equals. An entry
        // of another boxed type, such as a Long where the id is an Int, never matches, so the row
        // then offers add.
        val isMember = memberOfGroups.contains(categoryGroup.id)
        // Starts false for each remembered row and only changes through onFocusChanged below.
        val isFocused = remember { mutableStateOf(false) }

        // The branch is fixed by isMember at composition. If the id is listed, a click calls
        // safeRemoveFromGroup; if not, safeAddToGroup.
        val actionOnClick = {
            if (isMember) safeRemoveFromGroup(categoryGroup) else safeAddToGroup(categoryGroup)
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A weight of 1f gives the name all width the button leaves, so the button sits at the
            // row's end.
            Text(
                text = categoryGroup.name,
                modifier = Modifier.weight(1f),
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.bodyMedium
            )

            // When focused, the container uses the focus color. Otherwise a member uses live at
            // 0.2 alpha and a non-member uses brandMuted at 0.4 alpha.
            Button(
                onClick = actionOnClick,
                modifier = Modifier
                    .background(
                        if (isFocused.value) AppColors.focus else Color.Transparent,
                        shape = CircleShape
                    )
                    .onFocusChanged { isFocused.value = it.isFocused }
                    .border(
                        width = if (isFocused.value) 3.dp else 0.dp,
                        color = if (isFocused.value) AppColors.focus else Color.Transparent,
                        shape = CircleShape
                    )
                    .mouseClickable(onClick = actionOnClick),
                colors = ButtonDefaults.colors(
                    containerColor = if (isFocused.value) AppColors.focus else if (isMember) AppColors.live.copy(alpha = 0.2f) else AppColors.brandMuted.copy(alpha = 0.4f),
                    contentColor = if (isFocused.value) Color.Black else AppColors.textPrimary
                )
            ) {
                // The label follows the same isMember test as actionOnClick, so the text always
                // names the action a click takes.
                Text(if (isMember) stringResource(R.string.add_group_remove_btn) else stringResource(R.string.add_group_add_btn))
            }
        }
    }
}
