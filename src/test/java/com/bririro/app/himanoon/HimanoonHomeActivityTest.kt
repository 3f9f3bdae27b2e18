/*
 * Builds the activity, reaches its WebView and the JavaScript bridge it registered, and checks
 * that playLive starts the native player only for an id the activity accepts, passing that id on
 * as an extra.
 */
package com.bririro.app.himanoon

import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HimanoonHomeActivityTest {
    @Test
    fun thePagesPlayLiveOpensTheNativePlayerForAWellFormedChannelOnly() {
        val activity = Robolectric.buildActivity(HimanoonHomeActivity::class.java).setup().get()
        // The content root is a FrameLayout whose first child is the WebView.
        val root = activity.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        val web = root.getChildAt(0) as WebView
        assertEquals("https://appassets.androidplatform.net/assets/index.html", shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface("HimanoonNative") as HimanoonHomeActivity.NativePlayerBridge

        bridge.playLive("ch_NOT-A-CHANNEL")
        // Idling the main looper lets any work the bridge posted run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // The malformed id starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        bridge.playLive("ch_350796beb3f7dcd2245a")
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HimanoonBririRoPlayerActivity::class.java.name, started.component?.className)
        assertEquals("ch_350796beb3f7dcd2245a", started.getStringExtra(HimanoonBririRoPlayerActivity.EXTRA_CHANNEL_ID))
    }
}
