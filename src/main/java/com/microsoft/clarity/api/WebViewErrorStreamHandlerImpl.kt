/*
 * Forwards webview error events from the tracking bridge to a Dart event stream. Subscribing
 * installs a sink callback on the bridge, while cancelling or dispose replaces it with null, so
 * later errors are no longer delivered. The register helper binds a new handler to the messenger
 * and returns it.
 */
package com.microsoft.clarity.api

import com.microsoft.clarity.bridges.WebViewTrackingBridge
import com.microsoft.clarity.generated.PigeonEventSink
import com.microsoft.clarity.generated.WebViewErrorEventData
import com.microsoft.clarity.generated.WebViewErrorStreamHandler
import io.flutter.plugin.common.BinaryMessenger

internal class WebViewErrorStreamHandlerImpl(
    private val bridge: WebViewTrackingBridge,
) : WebViewErrorStreamHandler() {
    override fun onListen(arguments: Any?, sink: PigeonEventSink<WebViewErrorEventData>) {
        // Replaces any sink set earlier. Each error is passed on unchanged on the thread the
        // bridge calls from, with no hop to the main thread.
        bridge.setErrorSink { data ->
            sink.success(data)
        }
    }

    override fun onCancel(arguments: Any?) {
        bridge.setErrorSink(null)
    }

    /**
     * Clears the sink the same way as cancellation does, for the owner's teardown.
     */
    fun dispose() {
        bridge.setErrorSink(null)
    }

    companion object {
        fun register(
            messenger: BinaryMessenger,
            bridge: WebViewTrackingBridge,
        ): WebViewErrorStreamHandlerImpl {
            val handler = WebViewErrorStreamHandlerImpl(bridge)
            WebViewErrorStreamHandler.register(messenger, handler)
            return handler
        }
    }
}
