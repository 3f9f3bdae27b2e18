/*
 * Adapts a per-entry content type function to the index-based form a lazy list takes, looking each
 * entry up in items.
 */
package com.bririro.feature.settings.presentation

internal class SettingsSearchItemContentType(
    private val contentType: (ResolvedSettingsCatalogEntry) -> Any?,
    private val items: List<ResolvedSettingsCatalogEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
