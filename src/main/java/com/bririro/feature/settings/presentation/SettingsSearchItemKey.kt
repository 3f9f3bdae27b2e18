/*
 * Adapts a per-entry key function to the index-based form a lazy list takes; the result is never
 * null.
 */
package com.bririro.feature.settings.presentation

internal class SettingsSearchItemKey(
    private val key: (ResolvedSettingsCatalogEntry) -> Any,
    private val items: List<ResolvedSettingsCatalogEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
