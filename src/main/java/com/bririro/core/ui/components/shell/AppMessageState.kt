/*
 * Lays out a title and a description as two centered lines in a full-width column with 16 dp above
 * and below. The title uses the primary text color and the description the secondary one.
 */
package com.bririro.core.ui.components.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors

/**
 * A centered message in place of content that is not there, a title over a description.
 */
@Composable
fun AppMessageState(
    title: String,
    description: String
) {
    // fillMaxWidth lets the centered alignment work across the whole width it is given. The column
    // takes no modifier from the caller, so its padding and width are fixed.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = AppColors.textPrimary,
            textAlign = TextAlign.Center
        )
        Text(
            text = description,
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center
        )
    }
}
