/*
 * Sends one request to a plugin's service and returns its reply as a Bundle. send binds the named
 * service, waits for its binder, sends one Message that carries the caller's Bundle and a
 * Messenger for the reply, then waits for that reply on the main looper. Binding, sending and
 * waiting all share the one deadline. The finally block unbinds whether the call answers, fails or
 * times out.
 */
package com.bririro.app.plugins

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Talks to plugin services over Messenger: binds the service, sends one message and waits for the
 * reply's Bundle, then unbinds. Each call binds afresh.
 */
@Singleton
class PluginMessengerClient @Inject constructor(
    @param:ApplicationContext private val context: Context
) {
    /**
     * Null when the service cannot be bound, does not reply within timeoutMs, or the send fails.
     */
    suspend fun send(
        packageName: String,
        serviceClassName: String,
        messageType: Int,
        data: Bundle = Bundle(),
        timeoutMs: Long
    ): Bundle? = withTimeoutOrNull(timeoutMs) {
        val component = ComponentName(packageName, serviceClassName)
        // Held outside the bind wait so the finally block can unbind even when the timeout cancels
        // that wait.
        var connection: ServiceConnection? = null
        try {
            // Any callback other than onServiceConnected resumes with null, and the elvis below
            // then ends the call with null without sending.
            val binder = suspendCancellableCoroutine<IBinder?> { continuation ->
                val serviceConnection = object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        // Only the first callback may resume. A disconnect that arrives after the
                        // binder would otherwise resume a second time, which throws.
                        if (continuation.isActive) continuation.resume(service)
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                        if (continuation.isActive) continuation.resume(null)
                    }

                    override fun onNullBinding(name: ComponentName?) {
                        if (continuation.isActive) continuation.resume(null)
                    }

                    override fun onBindingDied(name: ComponentName?) {
                        if (continuation.isActive) continuation.resume(null)
                    }
                }
                connection = serviceConnection
                val bound = context.bindService(
                    Intent().setComponent(component),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                )
                // A failed bindService brings no callback, so the wait is ended here instead of
                // running to the deadline.
                if (!bound && continuation.isActive) continuation.resume(null)
            } ?: return@withTimeoutOrNull null
            suspendCancellableCoroutine<Bundle?> { continuation ->
                val replyHandler = Handler(Looper.getMainLooper()) { reply ->
                    if (continuation.isActive) continuation.resume(reply.data ?: Bundle())
                    true
                }
                val message = Message.obtain(null, messageType).apply {
                    this.data = data
                    replyTo = Messenger(replyHandler)
                }
                try {
                    Messenger(binder).send(message)
                } catch (e: RemoteException) {
                    // A failed send returns null at once instead of waiting out the deadline.
                    if (continuation.isActive) continuation.resume(null)
                }
            }
        } finally {
            // unbindService throws for a connection that was never registered, as after a failed
            // bind, so any error here is swallowed.
            connection?.let { runCatching { context.unbindService(it) } }
        }
    }
}
