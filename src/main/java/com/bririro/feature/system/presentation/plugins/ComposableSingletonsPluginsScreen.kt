/*
 * Holds fixed pieces of composable UI for the plugins screen: 20 dp spacers and an empty-list
 * message for lazy list items, text labels for row content, and a label for a URL input. Each
 * piece is built once as a private lambda value when the object is first accessed, and its
 * internal getter hands back that same instance on every call. The receiver type of each lambda
 * decides where it can be invoked: LazyItemScope inside lazy list items, RowScope inside row
 * slots, and no receiver anywhere. Nothing here holds mutable state, so the getters can be called
 * in any order.
 */
package com.bririro.feature.system.presentation.plugins

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text as Material3Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.design.AppColors

// Shared composable lambdas used by the plugins screen.
object `ComposableSingletons$PluginsScreenKt` {
    /**
     * Same content as the next spacer but a separate instance, so the two getters return different
     * objects.
     */
    private val `lambda$1566736886`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            Modifier.height(20.dp)
        )
    }
    private val `lambda$1699783388`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            Modifier.height(20.dp)
        )
    }
    /**
     * Uses Text from androidx.compose.material3, while every other lambda here uses the TV
     * library's Text, and it takes no receiver scope.
     */
    private val `lambda$2054150518`: @Composable () -> Unit = {
        Material3Text("Plugin APK URL")
    }
    /**
     * Colour comes from AppColors.TextSecondary, and the bodyMedium style is read from the TV
     * MaterialTheme when this composes.
     */
    private val `lambda$1726745275`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "No compatible BririRo plugins are installed.",
            color = AppColors.TextSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
    private val `lambda$109319262`: @Composable RowScope.() -> Unit = {
        Text(
            "Install URL"
        )
    }
    private val `lambda$1763835478`: @Composable RowScope.() -> Unit = {
        Text(
            "Refresh"
        )
    }
    private val `lambda$_1694336875`: @Composable RowScope.() -> Unit = {
        Text(
            "Install file"
        )
    }
    private val `lambda$_2020797951`: @Composable RowScope.() -> Unit = {
        Text(
            "Configure"
        )
    }
    private val `lambda$_712168127`: @Composable RowScope.() -> Unit = {
        Text(
            "Back"
        )
    }
    /**
     * Same label as the earlier Refresh lambda, but a distinct instance with its own getter.
     */
    private val `lambda$_1469764566`: @Composable RowScope.() -> Unit = {
        Text(
            "Refresh"
        )
    }
    private val `lambda$953341001`: @Composable RowScope.() -> Unit = {
        Text(
            "Save"
        )
    }

    internal final fun `getLambda$1566736886`(): @Composable LazyItemScope.() -> Unit {
        return `lambda$1566736886`
    }

    internal final fun `getLambda$1699783388`(): @Composable LazyItemScope.() -> Unit {
        return `lambda$1699783388`
    }

    internal fun `getLambda$2054150518`(): @Composable () -> Unit {
        return `lambda$2054150518`
    }

    internal final fun `getLambda$1726745275`(): @Composable LazyItemScope.() -> Unit {
        return `lambda$1726745275`
    }

    internal final fun `getLambda$109319262`(): @Composable RowScope.() -> Unit {
        return `lambda$109319262`
    }

    internal final fun `getLambda$1763835478`(): @Composable RowScope.() -> Unit {
        return `lambda$1763835478`
    }

    internal final fun `getLambda$_1694336875`(): @Composable RowScope.() -> Unit {
        return `lambda$_1694336875`
    }

    internal fun `getLambda$_2020797951`(): @Composable RowScope.() -> Unit {
        return `lambda$_2020797951`
    }

    internal final fun `getLambda$_712168127`(): @Composable RowScope.() -> Unit {
        return `lambda$_712168127`
    }

    internal final fun `getLambda$_1469764566`(): @Composable RowScope.() -> Unit {
        return `lambda$_1469764566`
    }

    internal fun `getLambda$953341001`(): @Composable RowScope.() -> Unit {
        return `lambda$953341001`
    }
}
