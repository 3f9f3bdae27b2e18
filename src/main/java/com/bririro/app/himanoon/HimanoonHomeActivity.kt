/*
 * Hosts the app's web front end in a WebView loaded from bundled assets at a fixed https host, and
 * connects it to native code. Requests to that host under /assets/ are answered from the asset
 * folder only for names in SETUP_ASSETS, while other top-level http(s) links go to an outside app.
 * Two JavaScript bridges let the page read the gateway base URL and start
 * HimanoonBririRoPlayerActivity. Starting the player sets returningFromPlayer, which onResume
 * reads to close the open match before asking the page to refresh. Back presses, from
 * onBackPressed or the API 33 callback, all go to handleMenuBack.
 */
package com.bririro.app.himanoon

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

class HimanoonHomeActivity : Activity() {
    /**
     * Pages and assets are served under this host; shouldInterceptRequest and
     * shouldOverrideUrlLoading both compare against it.
     */
    private val host = "appassets.androidplatform.net"
    private var web: WebView? = null; private var returningFromPlayer = false
    private var systemBackCallback: OnBackInvokedCallback? = null
    private var lastHomeBackAt = 0L

    // Lets the web UI step back first; on its home screen a second press within 2.5 s asks to exit.
    private fun handleMenuBack() {
        val w = web ?: return
        w.evaluateJavascript("window.HimanoonAppBack?.goBack?.()") { value ->
            if (value?.trim('"') != "home") { lastHomeBackAt = 0L; return@evaluateJavascript }
            val now = SystemClock.elapsedRealtime()
            // Example: a press at 10000 ms arms the timer and shows a toast. A second press at
            // 12000 ms is 2000 ms later and opens the dialog, while one at 13000 ms only re-arms
            // the timer.
            if (now - lastHomeBackAt <= 2500L) {
                lastHomeBackAt = 0L
                AlertDialog.Builder(this)
                    .setTitle("الخروج من HIMANOON AR")
                    .setMessage("هل تريد الخروج من التطبيق؟")
                    .setPositiveButton("نعم") { _, _ -> finishAffinity() }
                    .setNegativeButton("لا", null)
                    .show()
            } else {
                lastHomeBackAt = now
                Toast.makeText(this, "اضغط رجوع مرة أخرى لعرض تأكيد الخروج", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @Deprecated("Use the in-app navigation stack; never close the app from a menu")
    override fun onBackPressed() = handleMenuBack()
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // From API 33, back also arrives through this dispatcher callback; it is kept so onDestroy
        // can unregister it.
        if (Build.VERSION.SDK_INT >= 33) {
            val callback = OnBackInvokedCallback { handleMenuBack() }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
            systemBackCallback = callback
        }
        val root = FrameLayout(this)
        web = WebView(this).apply {
        settings.javaScriptEnabled = true; settings.domStorageEnabled = true
        settings.allowFileAccess = false; settings.allowContentAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = false; settings.setSupportMultipleWindows(false)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        if (Build.VERSION.SDK_INT >= 26) settings.safeBrowsingEnabled = true
        addJavascriptInterface(NativePlayerBridge(), "HimanoonNative")
        addJavascriptInterface(NativeConfigBridge(), "HimanoonNativeConfig")
        webChromeClient = WebChromeClient()
        webViewClient = object : WebViewClient() {
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val uri = request.url
            // Returning null lets the WebView load the request itself.
            if (uri.scheme != "https" || uri.host != host) return null
            val path = uri.path.orEmpty()
            if (!path.startsWith("/assets/")) return null
            val name = path.removePrefix("/assets/")
            if (name !in SETUP_ASSETS) return null
            // The MIME type is picked by extension, with anything that is not .html or .css sent
            // as JavaScript. An asset that fails to open yields null.
            return try { WebResourceResponse(
                if (name.endsWith(".html")) "text/html" else if (name.endsWith(".css")) "text/css" else "text/javascript",
                "UTF-8", assets.open(name)
            ) } catch (_: Exception) { null }
        }
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val u = request.url
            if (u.scheme == "https" && u.host == host) return false
            // Other main-frame http(s) links open in an outside app, and runCatching drops a
            // failure to start one. Returning true keeps every such URL out of this WebView.
            if (request.isForMainFrame && u.scheme in setOf("https", "http")) runCatching {
                startActivity(Intent(Intent.ACTION_VIEW, u).addCategory(Intent.CATEGORY_BROWSABLE))
            }
            return true
        } }
        }
        root.addView(web, FrameLayout.LayoutParams(-1, -1))
        setContentView(root)
        web!!.loadUrl("https://$host/assets/index.html")
    }
    override fun onResume() { super.onResume(); web?.let {
        if (returningFromPlayer) {
            returningFromPlayer = false
            it.evaluateJavascript("window.HimanoonReactNavigation?.closeMatch?.()", null)
        }
        // Runs on every resume, including the first one after onCreate.
        it.evaluateJavascript("window.HimanoonGateway?.refresh?.()", null)
    } }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= 33) {
            systemBackCallback?.let { onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it) }
            systemBackCallback = null
        }
        web?.destroy(); super.onDestroy()
    }
    inner class NativeConfigBridge {
        // Base URL of the gateway the web UI talks to.
        @JavascriptInterface fun getGatewayBaseUrl(): String = HimanoonGatewayClient.BASE
    }

    inner class NativePlayerBridge {
        @JavascriptInterface fun playLive(channelId: String) {
            // Uses the same id pattern as the player activity, so an id rejected there is never
            // launched from here.
            if (!channelId.matches(Regex("ch_[a-f0-9]{20}"))) return
            // Bridge calls arrive off the main thread, so the flag, the WebView call and the
            // launch are moved onto it.
            runOnUiThread {
                returningFromPlayer = true
                web?.evaluateJavascript("window.HimanoonReactNavigation?.closeMatch?.()", null)
                startActivity(Intent(this@HimanoonHomeActivity, HimanoonBririRoPlayerActivity::class.java).putExtra(HimanoonBririRoPlayerActivity.EXTRA_CHANNEL_ID, channelId))
            }
        }
    }
    private companion object { val SETUP_ASSETS = setOf("index.html","gateway-client.js","gateway-config.js","live-player.js","live-player.css","app-controls.js","app-controls.css","back-navigation.js") }
}
