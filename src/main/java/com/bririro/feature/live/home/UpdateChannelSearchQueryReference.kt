/*
 * Wraps HomeViewModel as a String callback that forwards each query to updateChannelSearchQuery.
 */
package com.bririro.feature.live.home

internal class UpdateChannelSearchQueryReference(
    private val viewModel: HomeViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateChannelSearchQuery(query)
    }
}
