/*
 * Supplies a suspend callback that does nothing when invoked.
 */
package com.bririro.data.sync

private class SyncWithProviderOverrideEmptyGate : suspend () -> Unit {
    override suspend fun invoke() {
    }
}
