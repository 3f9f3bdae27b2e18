package com.bririro.data.sync

/**
 * A newer workflow took over the provider, so this one may no longer commit.
 */
class ProviderWorkflowSupersededException(
    val providerId: Long,
    val generation: Long
) : IllegalStateException("Provider $providerId workflow generation $generation was superseded")
