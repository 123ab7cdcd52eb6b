/*
 * Streams network connectivity changes to Dart. When a listener subscribes, the network bridge
 * starts watching, and each set of types it reports is posted to the main thread and sent through
 * the event sink. Cancelling the stream or calling dispose stops the bridge's listener. The
 * register helper creates a handler, binds it to the messenger and returns it so its owner can
 * dispose it later.
 */
package com.microsoft.clarity.api

import android.os.Handler
import android.os.Looper
import com.microsoft.clarity.bridges.NetworkBridge
import com.microsoft.clarity.generated.ConnectivityChangedEventData
import com.microsoft.clarity.generated.ConnectivityChangedStreamHandler
import com.microsoft.clarity.generated.PigeonEventSink
import io.flutter.plugin.common.BinaryMessenger

/**
 * Emits network connectivity changes to the Dart plugin.
 */
internal class ConnectivityChangedStreamHandlerImpl(
    private val networkBridge: NetworkBridge,
) : ConnectivityChangedStreamHandler() {
    /**
     * Bound to the main looper, so posted events run on the UI thread whatever thread the bridge
     * reports from.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onListen(arguments: Any?, sink: PigeonEventSink<ConnectivityChangedEventData>) {
        // Always emit on the main thread.
        networkBridge.startListening { types ->
            mainHandler.post {
                // Each bridge callback becomes exactly one event, with the types passed through
                // unchanged.
                sink.success(ConnectivityChangedEventData(types))
            }
        }
    }

    override fun onCancel(arguments: Any?) {
        networkBridge.stopListening()
    }

    /**
     * Lets the owner stop listening outside the stream's own cancel path.
     */
    fun dispose() {
        networkBridge.stopListening()
    }

    companion object {
        fun register(
            messenger: BinaryMessenger,
            networkBridge: NetworkBridge,
        ): ConnectivityChangedStreamHandlerImpl {
            val handler = ConnectivityChangedStreamHandlerImpl(networkBridge)
            ConnectivityChangedStreamHandler.register(messenger, handler)
            return handler
        }
    }
}
