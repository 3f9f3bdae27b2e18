/*
 * Holds a suspending block and runs it on each invocation.
 */
package com.bririro.data.repository

private class M3uClassificationRunOperation<T>(
    private val block: suspend () -> T
) {
    suspend operator fun invoke(): T = block()
}
