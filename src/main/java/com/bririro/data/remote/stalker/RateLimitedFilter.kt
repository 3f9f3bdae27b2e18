/*
 * Returns true only for StalkerApiError.RateLimited; null and other values give false.
 */
package com.bririro.data.remote.stalker

private class RateLimitedFilter() : (Any?) -> Boolean {
    override fun invoke(error: Any?): Boolean {
        return error is StalkerApiError.RateLimited
    }
}
