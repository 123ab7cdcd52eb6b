/*
 * The plugin's entry point. On attach it creates the bridges from the binding, sets up the
 * webview tracking host API and registers the three event streams; on detach it disposes the
 * streams and clears the host API.
 */
package com.microsoft.clarity

import com.microsoft.clarity.api.ClarityWebViewTrackingHostApiImpl
import com.microsoft.clarity.api.ConnectivityChangedStreamHandlerImpl
import com.microsoft.clarity.api.WebViewErrorStreamHandlerImpl
import com.microsoft.clarity.api.WebViewMessageStreamHandlerImpl
import com.microsoft.clarity.bridges.NetworkBridge
import com.microsoft.clarity.bridges.WebViewTrackingBridge
import com.microsoft.clarity.generated.ClarityWebViewTrackingHostApi
import io.flutter.embedding.engine.plugins.FlutterPlugin

class ClarityPlugin : FlutterPlugin {
    private var connectivityHandler: ConnectivityChangedStreamHandlerImpl? = null
    private var errorHandler: WebViewErrorStreamHandlerImpl? = null
    private var messageHandler: WebViewMessageStreamHandlerImpl? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val webViews = WebViewTrackingBridge(binding.flutterEngine.platformViewsController)
        ClarityWebViewTrackingHostApi.setUp(messenger, ClarityWebViewTrackingHostApiImpl(webViews))
        connectivityHandler = ConnectivityChangedStreamHandlerImpl.register(
            messenger, NetworkBridge(binding.applicationContext))
        errorHandler = WebViewErrorStreamHandlerImpl.register(messenger, webViews)
        messageHandler = WebViewMessageStreamHandlerImpl.register(messenger, webViews)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        connectivityHandler?.dispose()
        errorHandler?.dispose()
        messageHandler?.dispose()
        ClarityWebViewTrackingHostApi.setUp(binding.binaryMessenger, null)
    }
}
