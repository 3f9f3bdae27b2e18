/*
 * Holds fixed composable lambdas that draw the search message states, the index-build label and a
 * dismiss icon, with all their text read from string resources. As vals of one object, each lambda
 * is created once, so every access returns the same instance and callers passing it into slots
 * hand over an unchanged reference.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable

import com.bririro.feature.catalog.R

object ComposableSingletons {
    /**
     * The four LazyItemScope lambdas differ only in the title and subtitle resources given to
     * SearchMessageState, and their receiver fits the item content of a lazy list.
     */
    internal val noProviderLambda: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = @Composable {
        SearchMessageState(title = androidx.compose.ui.res.stringResource(id = R.string.search_no_provider_title), subtitle = androidx.compose.ui.res.stringResource(id = R.string.search_no_provider_subtitle))
    }
    internal val readyLambda: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = @Composable {
        SearchMessageState(title = androidx.compose.ui.res.stringResource(id = R.string.search_ready_title), subtitle = androidx.compose.ui.res.stringResource(id = R.string.search_type_to_search))
    }
    internal val loadingLambda: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = @Composable {
        SearchMessageState(title = androidx.compose.ui.res.stringResource(id = R.string.search_loading_title), subtitle = androidx.compose.ui.res.stringResource(id = R.string.search_loading_subtitle))
    }
    internal val errorLambda: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = @Composable {
        SearchMessageState(title = androidx.compose.ui.res.stringResource(id = R.string.search_error_title), subtitle = androidx.compose.ui.res.stringResource(id = R.string.search_error_subtitle))
    }
    /**
     * The RowScope receiver matches row-shaped content slots, and stringResource resolves the
     * label during composition, so it follows the current configuration's locale.
     */
    internal val buildIndexLambda: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = @Composable {
        androidx.tv.material3.Text(text = androidx.compose.ui.res.stringResource(id = R.string.search_build_complete_index))
    }
    internal val dismissIconLambda: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.BoxScope.() -> kotlin.Unit = @Composable {
        // contentDescription gives accessibility services a spoken label for the standard Material
        // Close vector.
        androidx.tv.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Default.Close, contentDescription = androidx.compose.ui.res.stringResource(id = R.string.search_actions_dismiss))
    }
}
