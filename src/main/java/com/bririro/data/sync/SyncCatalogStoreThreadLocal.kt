/*
 * A per-thread value holder whose supplier runs the first time a thread calls get without having
 * called set.
 */
package com.bririro.data.sync

import java.util.function.Supplier

private class SyncCatalogStoreThreadLocal(
    private val initialValueSupplier: Supplier<Any?>
) : ThreadLocal<Any?>() {
    override fun initialValue(): Any? = initialValueSupplier.get()
}
