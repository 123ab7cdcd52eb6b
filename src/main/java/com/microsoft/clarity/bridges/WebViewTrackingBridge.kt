/*
 * The webview tracking state: tracked WebViews, found by platform view id, get a JavaScript
 * interface whose calls reach the current sinks; the script is injected once until reset.
 */
package com.microsoft.clarity.bridges

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.microsoft.clarity.generated.*
import io.flutter.plugin.platform.PlatformViewsController

internal class WebViewTrackingBridge(private val platformViews: PlatformViewsController) {
    /**
     * Kept in tracking order, which pruneAndListTrackedWebViews reports.
     */
    private val webViews = LinkedHashMap<Long, WebView>()
    /**
     * Ids whose page already got the script; resetClarityJs or pruning removes an id so it can be
     * injected again.
     */
    private val injected = HashSet<Long>()
    private var config: WebViewInjectionConfig? = null
    private var errorSink: ((WebViewErrorEventData) -> Unit)? = null
    private var messageSink: ((WebViewMessageEventData) -> Unit)? = null

    fun setInjectionConfig(config: WebViewInjectionConfig) {
        this.config = config
    }

    fun trackWebView(platformViewId: Long): TrackedWebViewState {
        // A missing id or a view that is not a WebView throws IllegalArgumentException.
        val webView = requireNotNull(platformViews.getPlatformViewById(platformViewId.toInt()) as? WebView)
        // put returns the id's previous view, so retracking the same view adds no second
        // clarityBridge, while a new view under a known id gets one.
        if (webViews.put(platformViewId, webView) !== webView) {
            webView.addJavascriptInterface(PageChannel(platformViewId), "clarityBridge")
        }
        return TrackedWebViewState(platformViewId, webView.url)
    }

    fun pruneAndListTrackedWebViews(): List<TrackedWebViewState> {
        // Drops ids now mapped to another view or none, then forgets their injected marks.
        webViews.entries.removeIf { (id, webView) -> platformViews.getPlatformViewById(id.toInt()) !== webView }
        injected.retainAll(webViews.keys)
        return webViews.map { (id, webView) -> TrackedWebViewState(id, webView.url) }
    }

    fun injectClarityJsIfNeeded(platformViewId: Long, isMasked: Boolean, callback: (ClarityJsState) -> Unit) {
        val webView = webViews[platformViewId]
        val config = config
        // Order matters: an unknown or injected id is SKIPPED even mid-load, and a loading page is
        // LOADING before its host is checked; null means inject.
        val status = when {
            webView == null || platformViewId in injected -> WebViewStatus.SKIPPED
            webView.progress < 100 -> WebViewStatus.LOADING
            config == null || !config.allows(webView.url) -> WebViewStatus.NOT_ALLOWED
            else -> null
        }
        if (status == null) {
            // run(isMasked) with true becomes (function(isMasked){run(isMasked)})(true);.
            webView!!.evaluateJavascript("(function(isMasked){${config!!.script}})($isMasked);", null)
            injected.add(platformViewId)
        }
        callback(ClarityJsState(status == null, status))
    }

    fun resetClarityJs(platformViewId: Long, callback: () -> Unit) {
        injected.remove(platformViewId)
        callback()
    }

    fun setErrorSink(sink: ((WebViewErrorEventData) -> Unit)?) {
        errorSink = sink
    }

    fun setMessageSink(sink: ((WebViewMessageEventData) -> Unit)?) {
        messageSink = sink
    }

    private fun WebViewInjectionConfig.allows(url: String?): Boolean {
        val host = url?.let { Uri.parse(it).host } ?: return false
        return allowedDomains.any { host == it || host.endsWith(".$it") }
    }

    /** What a tracked page calls, as window.clarityBridge. */
    inner class PageChannel(private val platformViewId: Long) {
        @JavascriptInterface
        fun postMessage(message: String) {
            // Called on the WebView's own JavaScript thread; with no sink set the message is
            // dropped.
            messageSink?.invoke(WebViewMessageEventData(platformViewId, message))
        }

        @JavascriptInterface
        fun reportError(message: String) {
            errorSink?.invoke(WebViewErrorEventData(platformViewId, message))
        }
    }
}
