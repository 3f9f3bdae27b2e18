package com.bririro.feature.system.presentation.downloads

// Default key selector for grid items: no key.
object DownloadsGridNoKey : (Any) -> Any? {
    /**
     * Null lets the lazy grid fall back to position-based item identity.
     */
    override fun invoke(p1: Any): Any? = null
}
