/*
 * Shows a dialog where the user types a quick filter name and submits it. The typed text lives in
 * saveable state. The action button hands it to onAddFilter and then closes the dialog only when
 * the trimmed text matches no saved filter, ignoring case. Cancel and the dialog's own dismissal
 * both call onDismiss.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.bririro.core.ui.components.SearchInput
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogActionButton
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton

/**
 * Callers own the saved list and the labels, and the dialog keeps only the query text.
 */
@Composable
internal fun LiveAddQuickFilterDialog(
    savedFilters: List<String>,
    labels: LiveAddQuickFilterDialogLabels,
    onAddFilter: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }

    PremiumDialog(
        title = labels.title,
        subtitle = labels.subtitle,
        onDismiss = onDismiss,
        widthFraction = 0.42f,
        content = {
            SearchInput(
                value = query,
                onValueChange = { query = it },
                placeholder = labels.placeholder,
                modifier = Modifier.fillMaxWidth(),
            )
            PremiumDialogActionButton(
                text = labels.action,
                onClick = {
                    val normalized = query.trim()
                    val alreadyExists = savedFilters.any { it.equals(normalized, ignoreCase = true) }
                    onAddFilter(query)
                    // Stay open when the entry is blank or already saved.
                    if (normalized.isNotBlank() && !alreadyExists) {
                        // Example: with savedFilters ["Rock"], typing " rock " trims to "rock" and
                        // matches, so onAddFilter still runs but the dialog stays open.
                        onDismiss()
                    }
                },
                enabled = query.isNotBlank(),
            )
        },
        footer = {
            PremiumDialogFooterButton(text = labels.cancel, onClick = onDismiss)
        },
    )
}
