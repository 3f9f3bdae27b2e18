/*
 * Renders one combined-profile row of a lazy list as a provider chip, looked up by row index. The
 * subtitle joins, with a dot, an enabled-of-total playlist count, an active marker when the live
 * source is this profile, and an empty-status note when no member is enabled.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.CombinedM3uProfile
import com.bririro.feature.settings.R

internal class CombinedM3uProfileItemContent(
    private val items: List<CombinedM3uProfile>,
    private val activeLiveSource: ActiveLiveSource,
    private val selectedProfileId: Long?,
    private val onSelectProfile: (Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val profile = items[index]
        // True only when the live source is a combined source whose profileId equals this
        // profile's id; any other source type gives false.
        val isActiveProfile = (activeLiveSource as? ActiveLiveSource.CombinedM3uSource)
            ?.takeIf { it.profileId == profile.id } != null
        ProviderChip(
            label = profile.name,
            subtitle = buildList {
                // The total picks the plural form, and the two trailing values fill the text, e.g.
                // 2 enabled of 3 members.
                add(
                    pluralStringResource(
                        R.plurals.settings_combined_playlist_count,
                        profile.members.size,
                        profile.members.count { it.enabled },
                        profile.members.size
                    )
                )
                if (isActiveProfile) add(stringResource(R.string.settings_active))
                if (profile.members.none { it.enabled }) {
                    add(stringResource(R.string.settings_combined_empty_status))
                }
            }.joinToString(" · "),
            selected = selectedProfileId == profile.id,
            active = isActiveProfile,
            onClick = { onSelectProfile(profile.id) }
        )
    }
}
