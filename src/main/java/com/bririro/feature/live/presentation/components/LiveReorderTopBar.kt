/*
 * Lays out the reorder bar as one row: a text column of status and title that takes the free
 * width, then Cancel and Save buttons at the end. The buttons only call the given callbacks, so
 * the caller keeps the reorder state.
 */
package com.bririro.feature.live.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.OutlinedButton
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.onSurfaceDim

/**
 * The bar over the channel list while a list is reordered: what is being reordered, Cancel and Save.
 */
@Composable
fun LiveReorderTopBar(
    categoryName: String,
    onSave: () -> Unit,
    onCancel: () -> Unit,
    title: String,
    statusLabel: @Composable (String) -> String,
    cancelLabel: String,
    saveLabel: String
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width the buttons leave, which keeps both
        // buttons at their natural size at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            // statusLabel is composable so that it can build the status text from resources; it
            // receives the category name.
            Text(statusLabel(categoryName), style = MaterialTheme.typography.titleMedium)
            Text(title, color = onSurfaceDim, style = MaterialTheme.typography.bodySmall)
        }
        // Cancel is an outlined button placed before the filled Save button, which makes Save the
        // stronger action.
        OutlinedButton(onClick = onCancel) { Text(cancelLabel) }
        Button(onClick = onSave) { Text(saveLabel) }
    }
}
