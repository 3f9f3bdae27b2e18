package com.bririro.feature.settings.presentation

// Default content type for search result items.
internal val SettingsSearchNullItemKey: (Any?) -> Any? = { null }
