/*
 * Provides two small group dialogs that share one frame: a capped-width, rounded, elevated surface
 * whose content is stacked in a padded column. The create dialog holds the typed name locally and
 * passes it on trimmed. The delete dialog shows the group's name with two buttons. Neither dialog
 * closes itself on confirm; that is left to the callbacks.
 */
package com.bririro.feature.catalog.presentation.components.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.feature.catalog.R

@Composable
private fun GroupDialogSurface(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // Turning off the platform default width lets the 520 dp cap below decide how wide the dialog
    // gets.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.widthIn(max = 520.dp),
            shape = RoundedCornerShape(24.dp),
            colors = SurfaceDefaults.colors(containerColor = surfaceElevated)
        ) {
            // Whatever content emits is laid out top to bottom with 16 dp between elements.
            Column(modifier = Modifier.padding(28.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) { content() }
        }
    }
}

/**
 * Asks for a new group's name; a blank name creates nothing and the name is trimmed.
 */
@Composable
fun CreateGroupDialog(onDismiss: () -> Unit, onCreate: (String) -> Unit) {
    // rememberSaveable keeps the typed name across activity recreation.
    var name by rememberSaveable { mutableStateOf("") }
    GroupDialogSurface(onDismiss) {
        Text(text = stringResource(R.string.add_group_create_new_btn), color = onSurface, style = MaterialTheme.typography.headlineSmall)
        // The field stores exactly what is typed. Trimming and the blank check happen only when
        // the create button is pressed.
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = `ComposableSingletons$CreateGroupDialogKt`.`getLambda$_421620876$catalog_release`(),
            singleLine = true
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TvButton(onClick = onDismiss, content = `ComposableSingletons$CreateGroupDialogKt`.`getLambda$1720432250$catalog_release`())
            // For "  News " onCreate gets "News". For a name of only spaces nothing happens and
            // the dialog stays open.
            TvButton(
                onClick = { name.trim().takeIf { it.isNotEmpty() }?.let(onCreate) },
                content = `ComposableSingletons$CreateGroupDialogKt`.`getLambda$_2127238429$catalog_release`()
            )
        }
    }
}

/**
 * Shows the group's name with two buttons: the first dismisses and the second calls onConfirm. The
 * caller does any deleting and closing.
 */
@Composable
fun DeleteGroupDialog(groupName: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    GroupDialogSurface(onDismiss) {
        Text(text = groupName, color = onSurface, style = MaterialTheme.typography.headlineSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TvButton(onClick = onDismiss, content = `ComposableSingletons$DeleteGroupDialogKt`.`getLambda$760194224$catalog_release`())
            TvButton(onClick = onConfirm, content = `ComposableSingletons$DeleteGroupDialogKt`.`getLambda$_889235417$catalog_release`())
        }
    }
}
