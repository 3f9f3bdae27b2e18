package com.bririro.feature.catalog.presentation.series

/** Default item key selector: yields no key for any item. */
internal object NullItemKey : Function1<Any?, Any?> {
    /**
     * Ignores its argument, so every item, including null, maps to null.
     */
    public override fun invoke(item: Any?): Nothing? = null
}
