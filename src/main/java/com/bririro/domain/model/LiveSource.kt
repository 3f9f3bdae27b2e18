package com.bririro.domain.model

/**
 * Where live TV comes from: one provider, or a combined M3U profile merging several.
 */
sealed class ActiveLiveSource {
    data class ProviderSource(val providerId: Long) : ActiveLiveSource()

    data class CombinedM3uSource(val profileId: Long) : ActiveLiveSource()
}

/**
 * One entry of the live source switcher. isEnabled is false for a source that cannot be used,
 * such as a combined profile without an enabled member.
 */
data class ActiveLiveSourceOption(
    val source: ActiveLiveSource,
    val title: String,
    val subtitle: String? = null,
    val isEnabled: Boolean = true
)

/**
 * Several M3U providers shown as one live source.
 */
data class CombinedM3uProfile(
    val id: Long,
    val name: String,
    val enabled: Boolean = true,
    val members: List<CombinedM3uProfileMember> = emptyList()
)

/**
 * A provider in a combined profile; a lower priority wins when several providers have a channel.
 */
data class CombinedM3uProfileMember(
    val providerId: Long,
    val priority: Int,
    val enabled: Boolean = true,
    // Blank where the profile does not carry it; the live lists then use the provider's own name.
    val providerName: String = ""
)
