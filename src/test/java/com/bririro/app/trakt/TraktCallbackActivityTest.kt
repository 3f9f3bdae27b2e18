package com.bririro.app.trakt

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.security.CredentialCrypto
import com.bririro.data.trakt.EncryptedTraktTokenStore
import com.bririro.data.trakt.TraktStandIn
import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Sign-in through the browser: the redirect reaches TraktCallbackActivity, whose account checks
 * the state and exchanges the code with the PKCE verifier at the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class TraktCallbackActivityTest {
    private val standIn = TraktStandIn()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun stop() = standIn.close()

    @Test
    fun theRedirectSignsInAndDisconnectRevokes() {
        val redirect = standIn.approve(runBlocking { standIn.account(context).beginSignIn() })
        val activity = deliver(redirect) { it.username != null }

        assertEquals("standin-viewer", activity.account.state.value.username)
        val token = EncryptedTraktTokenStore(context, CredentialCrypto(context)).read().tokens!!.accessToken
        assertEquals(200, standIn.settingsStatus(token))

        runBlocking { activity.account.disconnect() }
        assertFalse(activity.account.state.value.connected)
        assertEquals(401, standIn.settingsStatus(token))
    }

    @Test
    fun aRedirectWithAnotherStateIsRefused() {
        val redirect = standIn.approve(runBlocking { standIn.account(context).beginSignIn() })
            .replace(Regex("state=[^&]+"), "state=forged")
        val activity = deliver(redirect) { it.message != null }

        assertEquals(TraktMessage.SIGN_IN_FAILED, activity.account.state.value.message)
        assertFalse(activity.account.state.value.connected)
    }

    private fun deliver(redirect: String, done: (TraktAccountState) -> Boolean): TraktCallbackActivity {
        val activity = Robolectric.buildActivity(
            TraktCallbackActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(redirect))
        ).create().get()
        // Polls at most 200 times with 25 ms sleeps, about five seconds, and idles the main looper
        // each round so posted work runs. Both the condition and isFinishing must hold before the
        // activity is returned.
        repeat(200) {
            if (done(activity.account.state.value) && activity.isFinishing) return activity
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        error("The callback did not finish: ${activity.account.state.value}")
    }
}
