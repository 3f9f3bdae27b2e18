/*
 * Checks under Robolectric that a string from the system feature module's R class resolves through
 * the app's resources, and that the application context has the app's package name.
 */
package com.bririro.app

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourceApkTest {
    @Test
    fun checkedInRIdResolvesThroughTheResourceApk() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("BririRo", context.getString(com.bririro.feature.system.R.string.app_name))
        assertEquals(context.packageName, "com.bririro.app")
    }
}
