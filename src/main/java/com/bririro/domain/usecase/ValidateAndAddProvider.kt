package com.bririro.domain.usecase

import javax.inject.Inject

/**
 * Checks a new provider's login and stores the provider.
 */
class ValidateAndAddProvider @Inject constructor()
