/*
 * Draws one row of a lazy category list as a dialog button, with a lock prefix when the
 * parental-control check marks the category locked. Clicking an unlocked category selects it at
 * once. Clicking a locked one stores it as pending and opens the PIN dialog, and the shared states
 * carry it to the PIN check.
 */
package com.bririro.feature.playback.multiview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.bririro.core.ui.components.dialogs.PremiumDialogActionButton
import com.bririro.domain.model.Category

@Composable
internal fun LazyItemScope.ReplaceSlotCategoryItem(
    items: List<Category>,
    onSelectCategory: (Category) -> Unit,
    parentalControlLevel: Int,
    pendingLockedCategory: MutableState<Category?>,
    pinError: MutableState<String?>,
    showPinDialog: MutableState<Boolean>,
    index: Int
) {
    val category: Category = items.get(index = index)
    val locked: Boolean = ReplaceSlotDialogIsCategoryLocked(parentalControlLevel = parentalControlLevel, category = category)
    val name: String = category.name
    // Locked categories ask for the PIN before being selected
    PremiumDialogActionButton(text = if (locked) "🔒 $name" else name, onClick = {
        if (locked) {
            pendingLockedCategory.value = category
            // Clearing the error first stops a failed earlier attempt from showing in the new
            // dialog.
            pinError.value = null
            showPinDialog.value = true
        } else {
            onSelectCategory(category)
        }
    })
}
