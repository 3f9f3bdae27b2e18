/*
 * Names the two services, recording and download, that can own quota sessions.
 */
package com.bririro.data.platform

enum class DataSyncServiceOwner {
    RECORDING,
    DOWNLOAD
}
