package com.bririro.data.manager

import com.bririro.domain.settings.SettingsOperations
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsOperationsImpl @Inject constructor() : SettingsOperations
