/*
 * Three browser engine choices as bare constants, carrying no data.
 */
package com.bririro.domain.model

enum class StalkerBrowserEngine {
    QT_WEBKIT,
    EKIOH,
    ANDROID
}
