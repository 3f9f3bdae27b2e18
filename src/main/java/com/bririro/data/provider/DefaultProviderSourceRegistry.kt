package com.bririro.data.provider

import com.bririro.domain.provider.ProviderSourceRegistry
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's registry of the sources that can back a provider. Its callers ask nothing of it yet;
 * the provider setup and plugin source work give it its members.
 */
@Singleton
class DefaultProviderSourceRegistry @Inject constructor() : ProviderSourceRegistry
