// Stands in for a BririRo plugin app (another package on the device, which no registry serves): a
// service answering the plugin action over Messenger, as BririRoPluginManager speaks to it. The start
// runner's `install-plugin` step installs it on the Robolectric device.
package com.bririro.standin.plugin

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.json.JSONObject

/**
 * Keeps a server address and a user name; once "Sign in" has run with a user name, it prepares
 * streams and rewrites cast URLs by adding its token to the URL. Until then it leaves them to others.
 */
class StandInPluginService : Service() {
    private val preferences by lazy { getSharedPreferences("standin_plugin", MODE_PRIVATE) }

    private val messenger by lazy {
        Messenger(Handler(Looper.getMainLooper()) { request ->
            val reply = Message.obtain()
            reply.data = answer(request.what, request.data ?: Bundle())
            request.replyTo?.send(reply)
            true
        })
    }

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    private fun answer(what: Int, data: Bundle): Bundle = Bundle().apply {
        val user = preferences.getString(KEY_SIGNED_IN, null)
        when (what) {
            MESSAGE_GET_MANIFEST -> putString("manifest", MANIFEST)
            MESSAGE_PREPARE_STREAM, MESSAGE_REWRITE_CAST_URL -> {
                val url = data.getString("url").orEmpty()
                putBoolean("handled", user != null)
                putBoolean("success", user != null)
                if (user != null) putString("output_url", Uri.parse(url).buildUpon().appendQueryParameter("standin_token", user).toString())
            }
            MESSAGE_GET_STATUS -> {
                putString("status_label", if (user != null) "Signed in" else "Not signed in")
                putString("message", user?.let { "As $it on ${values().optString(FIELD_SERVER)}" } ?: "Run Sign in from Configure")
            }
            MESSAGE_GET_CONFIGURATION -> {
                putString("schema", SCHEMA)
                putString("values", values().toString())
            }
            MESSAGE_SAVE_CONFIGURATION -> {
                preferences.edit().putString(KEY_VALUES, data.getString("values") ?: "{}").apply()
                putBoolean("success", true)
            }
            MESSAGE_RUN_CONFIGURATION_ACTION -> {
                val values = JSONObject(data.getString("values") ?: "{}")
                val name = values.optString(FIELD_USER).trim()
                when {
                    data.getString("action") != ACTION_SIGN_IN -> putString("message", "Unknown action")
                    name.isEmpty() -> putString("message", "Enter a user name first")
                    else -> {
                        preferences.edit().putString(KEY_VALUES, values.toString()).putString(KEY_SIGNED_IN, name).apply()
                        putBoolean("success", true)
                        putString("message", "Signed in as $name")
                    }
                }
            }
        }
    }

    private fun values() = JSONObject(preferences.getString(KEY_VALUES, null) ?: """{"$FIELD_SERVER":"http://127.0.0.1:8080"}""")

    companion object {
        const val PACKAGE_NAME = "com.bririro.standin.plugin"
        const val LABEL = "Stand-in Plugin"

        /** What the plugin's own manifest declares: the service's intent action and metadata. */
        const val ACTION_PLUGIN_SERVICE = "com.bririro.plugin.PLUGIN_SERVICE"
        const val META_DATA_MANIFEST = "com.bririro.plugin.manifest"
        const val MANIFEST = """{"packageName":"$PACKAGE_NAME","displayName":"$LABEL","description":"Adds a token to streams and cast URLs once signed in","versionName":"1.0","capabilities":["playback.prepare","cast.rewrite"]}"""

        private const val MESSAGE_GET_MANIFEST = 1
        private const val MESSAGE_PREPARE_STREAM = 2
        private const val MESSAGE_GET_STATUS = 3
        private const val MESSAGE_GET_CONFIGURATION = 4
        private const val MESSAGE_SAVE_CONFIGURATION = 5
        private const val MESSAGE_REWRITE_CAST_URL = 6
        private const val MESSAGE_RUN_CONFIGURATION_ACTION = 7

        private const val FIELD_SERVER = "server"
        private const val FIELD_USER = "user"
        private const val ACTION_SIGN_IN = "sign_in"
        private const val KEY_VALUES = "values"
        private const val KEY_SIGNED_IN = "signed_in"
        private const val SCHEMA = """{"sections":[{"id":"account","title":"Account","description":"The stand-in's server and user","fields":[""" +
            """{"id":"$FIELD_SERVER","label":"Server","description":"Address of the plugin's server"},""" +
            """{"id":"$FIELD_USER","label":"User name"}]}],"actions":[{"id":"$ACTION_SIGN_IN","label":"Sign in"}]}"""
    }
}
