/*
 * Builds one list of selectable live-source options from legacy providers and combined M3U
 * profiles. The providers come first, then the profiles, each group in its input order.
 */
package com.bririro.data.repository

import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.ActiveLiveSourceOption
import com.bririro.domain.model.CombinedM3uProfile
import com.bririro.domain.model.LegacyProvider

internal class ActiveLiveSourceOptionsBuilder {
    operator fun invoke(
        providers: List<LegacyProvider>,
        profiles: List<CombinedM3uProfile>
    ): List<ActiveLiveSourceOption> {
        // Two empty inputs give an empty list, and entries are not de-duplicated, so a repeated
        // provider or profile yields repeated options.
        return buildList {
            // Provider options are always enabled, whatever state the provider itself is in.
            providers.forEach { provider ->
                add(
                    ActiveLiveSourceOption(
                        source = ActiveLiveSource.ProviderSource(provider.id),
                        title = provider.name,
                        subtitle = "M3U Provider",
                        isEnabled = true
                    )
                )
            }
            // A profile with no members, or with every member disabled, is still listed but cannot
            // be chosen.
            profiles.forEach { profile ->
                add(
                    ActiveLiveSourceOption(
                        source = ActiveLiveSource.CombinedM3uSource(profile.id),
                        title = profile.name,
                        subtitle = "Combined M3U",
                        // A combined profile is usable only when it and at least one member are enabled
                        isEnabled = profile.enabled && profile.members.any { it.enabled }
                    )
                )
            }
        }
    }
}
