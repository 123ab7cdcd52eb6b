/*
 * Connects the plugin to a Flutter engine: attaching builds one WebViewTrackingBridge over the
 * engine's platform views, serves it to Dart through the host API, and hands the messenger and a
 * bridge to three stream handler registrations, two sharing that WebView bridge and one using a
 * NetworkBridge. Detaching undoes it all.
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
    /**
     * Each registration's dispose, run once and then forgotten on detach.
     */
    private val disposers = ArrayList<() -> Unit>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val webViews = WebViewTrackingBridge(binding.flutterEngine.platformViewsController)
        ClarityWebViewTrackingHostApi.setUp(messenger, ClarityWebViewTrackingHostApiImpl(webViews))
        val network = NetworkBridge(binding.applicationContext)
        disposers += ConnectivityChangedStreamHandlerImpl.register(messenger, network)::dispose
        disposers += WebViewErrorStreamHandlerImpl.register(messenger, webViews)::dispose
        disposers += WebViewMessageStreamHandlerImpl.register(messenger, webViews)::dispose
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        disposers.forEach { it() }
        disposers.clear()
        // A null api clears the handler of each host API channel.
        ClarityWebViewTrackingHostApi.setUp(binding.binaryMessenger, null)
    }
}
