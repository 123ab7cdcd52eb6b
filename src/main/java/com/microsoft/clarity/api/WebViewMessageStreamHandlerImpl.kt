/*
 * Forwards webview message events from the tracking bridge to a Dart event stream. Subscribing
 * installs a sink callback on the bridge, while cancelling or dispose replaces it with null, so
 * later messages are no longer delivered. The register helper binds a new handler to the messenger
 * and returns it.
 */
package com.microsoft.clarity.api

import com.microsoft.clarity.bridges.WebViewTrackingBridge
import com.microsoft.clarity.generated.PigeonEventSink
import com.microsoft.clarity.generated.WebViewMessageEventData
import com.microsoft.clarity.generated.WebViewMessageStreamHandler
import io.flutter.plugin.common.BinaryMessenger

internal class WebViewMessageStreamHandlerImpl(
    private val bridge: WebViewTrackingBridge,
) : WebViewMessageStreamHandler() {
    override fun onListen(arguments: Any?, sink: PigeonEventSink<WebViewMessageEventData>) {
        // Replaces any sink set earlier. Each message is passed on unchanged on the thread the
        // bridge calls from, with no hop to the main thread.
        bridge.setMessageSink { data ->
            sink.success(data)
        }
    }

    override fun onCancel(arguments: Any?) {
        bridge.setMessageSink(null)
    }

    /**
     * Clears the sink the same way as cancellation does, for the owner's teardown.
     */
    fun dispose() {
        bridge.setMessageSink(null)
    }

    companion object {
        fun register(
            messenger: BinaryMessenger,
            bridge: WebViewTrackingBridge,
        ): WebViewMessageStreamHandlerImpl {
            val handler = WebViewMessageStreamHandlerImpl(bridge)
            WebViewMessageStreamHandler.register(messenger, handler)
            return handler
        }
    }
}
