/*
 * Supplies the text labels for the EPG source settings controls as shared top-level composable
 * lambdas, each with a BoxScope receiver so it can be passed as the content slot of a Box-based
 * control. Each label looks up its string from resources during composition, so the text follows
 * the current locale, and draws a single Text with fixed padding, a theme color and a typography
 * style. Cancel and timezone labels use onSurfaceDim, the two delete labels use errorColor, and
 * browse and add-source use primary. Because each lambda is a top-level val, it is created once
 * and every caller shares the same instance.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.theme.errorColor
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.feature.settings.R

/**
 * Uses 10.dp horizontal padding, 2.dp narrower than epgDialogCancelLabel, which shows the same
 * string at 12.dp.
 */
@Suppress("unused")
internal val epgCancelLabel: @Composable BoxScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_cancel),
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = onSurfaceDim,
        style = MaterialTheme.typography.labelSmall
    )
}

@Suppress("unused")
internal val epgTimezoneActionLabel: @Composable BoxScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_epg_timezone_action),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = onSurfaceDim,
        style = MaterialTheme.typography.labelSmall
    )
}

@Suppress("unused")
internal val epgDialogCancelLabel: @Composable BoxScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_cancel), modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = onSurfaceDim, style = MaterialTheme.typography.labelSmall)
}

/**
 * Shares padding, errorColor and labelSmall with epgDeleteLabel, so the two differ only in their
 * string resource.
 */
@Suppress("unused")
internal val epgConfirmDeleteLabel: @Composable BoxScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_epg_confirm_delete), modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = errorColor, style = MaterialTheme.typography.labelSmall)
}

@Suppress("unused")
internal val epgDeleteLabel: @Composable BoxScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_delete), modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = errorColor, style = MaterialTheme.typography.labelSmall)
}

/**
 * The 10.dp vertical padding and labelMedium make this label taller than the labelSmall ones
 * above.
 */
@Suppress("unused")
internal val epgBrowseLabel: @Composable BoxScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_epg_browse), modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp), color = primary, style = MaterialTheme.typography.labelMedium)
}

/**
 * Passes no style, so Text uses the surrounding default text style and only sets fontWeight to
 * Medium; its 16.dp horizontal padding is the widest in this file.
 */
@Suppress("unused")
internal val epgAddSourceLabel: @Composable BoxScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_epg_add_source_action), modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = primary, fontWeight = FontWeight.Medium)
}
