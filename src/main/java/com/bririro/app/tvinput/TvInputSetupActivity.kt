/*
 * Shows a setup card for a TV input and turns its outcome into an activity result or a jump into
 * the main app. The activity creates one view model and passes it to the route composable. The
 * route collects that model's UI state, draws the card from it, and watches for SUCCESS to hand
 * the input id back to the activity. Click handlers in the activity read the same model's current
 * state, so one button can act differently depending on the status. Every path out either sets
 * RESULT_OK and finishes, or opens a deep link into this package and finishes.
 */
package com.bririro.app.tvinput

import android.content.Intent
import android.media.tv.TvInputInfo
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.app.R
import com.bririro.app.navigation.AppRouteCodec
import com.bririro.app.navigation.ExternalNavigationRequestParser
import com.bririro.core.ui.theme.BririRoTheme
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.core.ui.theme.errorColor
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay

@Composable
internal fun TvInputSetupRoute(
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit,
    onFinishSuccess: (String) -> Unit,
    onTertiaryClick: () -> Unit,
    model: TvInputSetupViewModel = hiltViewModel()
) {
    // Collection runs only while the lifecycle is at least STARTED, and every new state value
    // recomposes this route.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // The effect is keyed on both status and inputId, so any change to either cancels the running
    // coroutine and starts a new one. If the status leaves SUCCESS during the delay, the pending
    // onFinishSuccess call is dropped.
    LaunchedEffect(uiState.status, uiState.inputId) {
        // A local copy lets the null check smart-cast. A property read through a delegated state
        // cannot be smart-cast.
        val inputId = uiState.inputId
        if (uiState.status == TvInputSetupStatus.SUCCESS && inputId != null) {
            // The success card stays on screen for 350 ms before the result is delivered and the
            // activity finishes.
            delay(350)
            onFinishSuccess(inputId)
        }
    }
    // The screen only draws state and forwards clicks. Every decision about what a click does is
    // made by the callers.
    TvInputSetupScreen(
        state = uiState,
        onPrimaryClick = onPrimaryClick,
        onSecondaryClick = onSecondaryClick,
        onTertiaryClick = onTertiaryClick
    )
}

/**
 * Maps the status to a title, a body, an optional spinner, an optional source line and a set of
 * actions.
 */
@Composable
private fun TvInputSetupScreen(
    state: TvInputSetupUiState,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit,
    onTertiaryClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // The card spans 62% of the width, centered on a black full-screen background.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.62f)
                .padding(24.dp),
            shape = RoundedCornerShape(18.dp),
            color = surfaceElevated
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = when (state.status) {
                        TvInputSetupStatus.SCANNING -> stringResource(R.string.tv_input_setup_scanning_title)
                        TvInputSetupStatus.SUCCESS -> stringResource(R.string.tv_input_setup_success_title)
                        TvInputSetupStatus.NO_PROVIDER -> stringResource(R.string.tv_input_setup_no_provider_title)
                        TvInputSetupStatus.ERROR -> stringResource(R.string.tv_input_setup_error_title)
                        TvInputSetupStatus.IDLE -> stringResource(R.string.tv_input_setup_idle_title)
                    },
                    style = MaterialTheme.typography.headlineSmall,
                    color = onBackground,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = when (state.status) {
                        TvInputSetupStatus.SCANNING -> stringResource(R.string.tv_input_setup_scanning_body)
                        // For SUCCESS and ERROR, a message from the state replaces the default
                        // body. A null message falls back to the string resource.
                        TvInputSetupStatus.SUCCESS -> state.message ?: stringResource(R.string.tv_input_setup_success_body)
                        TvInputSetupStatus.NO_PROVIDER -> stringResource(R.string.tv_input_setup_no_provider_body)
                        TvInputSetupStatus.ERROR -> state.message ?: stringResource(R.string.tv_input_setup_error_body)
                        TvInputSetupStatus.IDLE -> stringResource(R.string.tv_input_setup_idle_body)
                    },
                    style = MaterialTheme.typography.bodyLarge,
                    color = onSurfaceDim,
                    textAlign = TextAlign.Center
                )
                if (state.status == TvInputSetupStatus.SCANNING) {
                    CircularProgressIndicator(color = primary)
                }
                // The source line appears whenever a provider name is known, except in
                // NO_PROVIDER. For example, ERROR with a provider name still shows which source
                // failed.
                if (state.providerName != null && state.status != TvInputSetupStatus.NO_PROVIDER) {
                    Text(
                        text = stringResource(R.string.tv_input_setup_source_format, state.providerName),
                        style = MaterialTheme.typography.bodyMedium,
                        color = primary
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                // This is the action area. SUCCESS shows only a hint, with no buttons, because the
                // route finishes on its own. SCANNING and IDLE show nothing here.
                when (state.status) {
                    TvInputSetupStatus.SUCCESS -> {
                        Text(
                            text = stringResource(R.string.tv_input_setup_success_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = onSurfaceDim,
                            textAlign = TextAlign.Center
                        )
                    }
                    // The three callbacks open provider setup, settings and live TV in the
                    // activity. In this status, onSecondaryClick opens settings.
                    TvInputSetupStatus.NO_PROVIDER -> {
                        Button(onClick = onPrimaryClick) {
                            Text(stringResource(R.string.tv_input_setup_add_source))
                        }
                        Button(onClick = onSecondaryClick) {
                            Text(stringResource(R.string.tv_input_setup_open_provider_settings))
                        }
                        Button(onClick = onTertiaryClick) {
                            Text(stringResource(R.string.tv_input_setup_open_live_tv))
                        }
                    }
                    TvInputSetupStatus.ERROR -> {
                        // When the message is null, this line renders empty, while the body above
                        // shows the default error text.
                        Text(
                            text = state.message.orEmpty(),
                            style = MaterialTheme.typography.bodySmall,
                            color = errorColor,
                            textAlign = TextAlign.Center
                        )
                        // The same onSecondaryClick that opens settings in NO_PROVIDER triggers a
                        // rescan here. The activity decides by reading the status when the click
                        // happens.
                        Button(onClick = onSecondaryClick) {
                            Text(stringResource(R.string.tv_input_setup_retry_scan))
                        }
                        Button(onClick = onTertiaryClick) {
                            Text(stringResource(R.string.tv_input_setup_open_live_tv))
                        }
                    }
                    else -> Unit
                }
            }
        }
    }
}

/**
 * The TV input's setup activity, which the system's live channels app starts (the input's
 * meta-data names it). A finished scan answers RESULT_OK with the input's id; the other actions
 * open the app where the user can fix what the scan found missing.
 */
@AndroidEntryPoint(ComponentActivity::class)
class TvInputSetupActivity : Hilt_TvInputSetupActivity() {
    @Inject
    lateinit var preferencesRepository: PreferencesRepository

    /**
     * This single instance goes to the route as model, so the screen and the click lambdas below
     * observe the same state.
     */
    private val viewModel: TvInputSetupViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BririRoTheme {
                // onSecondaryClick reads uiState.value at click time rather than capturing the
                // status when the lambda is built. It calls scan() in ERROR and opens settings
                // otherwise. onFinishSuccess puts the id under TvInputInfo.EXTRA_INPUT_ID with
                // RESULT_OK before finishing.
                TvInputSetupRoute(
                    onPrimaryClick = { openApp(AppRouteCodec.PROVIDER_SETUP) },
                    onSecondaryClick = {
                        if (viewModel.uiState.value.status == TvInputSetupStatus.ERROR) viewModel.scan() else openApp(AppRouteCodec.SETTINGS)
                    },
                    onFinishSuccess = { inputId ->
                        setResult(RESULT_OK, Intent().putExtra(TvInputInfo.EXTRA_INPUT_ID, inputId))
                        finish()
                    },
                    onTertiaryClick = { openApp(AppRouteCodec.LIVE_TV) },
                    model = viewModel
                )
            }
        }
    }

    private fun openApp(route: String) {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("${ExternalNavigationRequestParser.APP_SCHEME}://$route"))
                .setPackage(packageName)
        )
        // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
        finish()
    }
}
