/*
 * Wraps the content of a top-level screen in the shell frame. It takes the destinations, the back
 * dispatcher and the activity from the composition, derives the back and close handlers from them,
 * and picks the edge padding by layout. It then places the chrome above the body for TopBar or
 * beside it for Rail. The body is the optional header followed by the caller's content, defined
 * once and used by both arrangements.
 */
package com.bririro.app.ui.components.shell

import androidx.activity.compose.LocalActivity
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors

/**
 * The frame of a top-level screen: the navigation chrome with the destinations the NavHost
 * provides, a header with title and subtitle when showHeader is set, then the content. The
 * television layout keeps clear of the screen edges (overscan). hasBackAction adds a back button
 * to the chrome, which goes back as the system back key does; the chrome's close button finishes
 * the activity.
 */
@Composable
fun AppScreenScaffold(
    currentRoute: String,
    title: String,
    subtitle: String?,
    chrome: AppNavigationChrome,
    onNavigate: (String) -> Unit,
    isTelevisionLayout: Boolean,
    showHeader: Boolean,
    modifier: Modifier = Modifier,
    hasBackAction: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // Screens do not pass destinations themselves; without a provider this list is empty and the
    // chrome shows no entries.
    val destinations = LocalAppNavigationDestinations.current
    // The dispatcher owner may be absent from the composition; the back button is then left out
    // even when hasBackAction is true.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val activity = LocalActivity.current
    // Going through the dispatcher runs the same registered back callbacks that the system back
    // key runs.
    val onBack: (() -> Unit)? = if (hasBackAction && backDispatcher != null) {
        { backDispatcher.onBackPressed() }
    } else {
        null
    }
    // With no activity in the composition, closing does nothing; the ?: Unit keeps the lambda's
    // type as () -> Unit.
    val onClose = { activity?.finish() ?: Unit }
    // The television layout gets 48dp of padding at the sides and 24dp at top and bottom, to stay
    // clear of overscan; other layouts get 16dp and 12dp.
    val edgePadding = if (isTelevisionLayout) {
        PaddingValues(horizontal = 48.dp, vertical = 24.dp)
    } else {
        PaddingValues(horizontal = 16.dp, vertical = 12.dp)
    }
    // The body is a ColumnScope lambda, so it can be called directly inside the TopBar column and
    // passed as content to the Rail's column.
    val body: @Composable ColumnScope.() -> Unit = {
        if (showHeader) {
            AppScreenHeader(title, subtitle)
        }
        content()
    }
    when (chrome) {
        // The background is applied before the padding, so the canvas colour also fills the padded
        // edges.
        AppNavigationChrome.TopBar -> Column(
            modifier = modifier
                .fillMaxSize()
                .background(AppColors.canvas)
                .padding(edgePadding),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // In TopBar mode the chrome and the body stack vertically, 16dp apart.
            AppNavigationTopBar(destinations, currentRoute, onNavigate, onBack, onClose)
            body()
        }
        AppNavigationChrome.Rail -> Row(
            modifier = modifier
                .fillMaxSize()
                .background(AppColors.canvas)
                .padding(edgePadding),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // In Rail mode the chrome sits at the start of the row, 24dp from the body.
            AppNavigationRail(destinations, currentRoute, onNavigate, onBack, onClose)
            // weight(1f) gives the body column all the width left beside the rail.
            Column(
                modifier = Modifier.weight(1f).fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                content = body
            )
        }
    }
}

/**
 * A blank subtitle leaves out the second line.
 */
@Composable
private fun AppScreenHeader(title: String, subtitle: String?) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The heading semantics let accessibility services jump to the title as a heading.
        Text(
            text = title,
            style = MaterialTheme.typography.headlineMedium,
            color = AppColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.semantics { heading() }
        )
        // A null, empty or whitespace-only subtitle all leave out the second line.
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = AppColors.textSecondary
            )
        }
    }
}
