package com.bririro.app.plugins

import android.os.Bundle
import com.bririro.feature.playback.api.CastMediaRequest

/**
 * The cast request as a plugin reads it: "url", "title", "user_agent" and the headers as a Bundle
 * under "headers".
 */
internal fun CastMediaRequest.toCastRewriteBundle(): Bundle = Bundle().apply {
    putString("url", url)
    putString("title", title)
    putString("user_agent", userAgent)
    putBundle("headers", Bundle().apply { headers.forEach { (name, value) -> putString(name, value) } })
}
