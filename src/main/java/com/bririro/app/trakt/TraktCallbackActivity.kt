package com.bririro.app.trakt

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.bririro.domain.trakt.TraktAccount
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Receives the browser's redirect after Trakt sign-in and hands it to the account, which checks
 * the state and exchanges the code; the activity then closes and the app shows the result.
 */
@AndroidEntryPoint(ComponentActivity::class)
class TraktCallbackActivity : Hilt_TraktCallbackActivity() {

    @Inject
    lateinit var account: TraktAccount

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = intent?.data?.toString()
        if (callback == null) {
            finish()
            return
        }
        lifecycleScope.launch {
            try {
                account.completeSignIn(callback)
            } finally {
                finish()
            }
        }
    }
}
