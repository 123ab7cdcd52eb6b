/*
 * Implements the generated webview tracking host API by handing each call to a
 * WebViewTrackingBridge, which holds the tracking state. The asynchronous methods turn the
 * bridge's plain callbacks into Result values, and in this layer those Results are always
 * successes.
 */
package com.microsoft.clarity.api

import com.microsoft.clarity.bridges.WebViewTrackingBridge
import com.microsoft.clarity.generated.ClarityJsState
import com.microsoft.clarity.generated.ClarityWebViewTrackingHostApi
import com.microsoft.clarity.generated.TrackedWebViewState
import com.microsoft.clarity.generated.ViewRect
import com.microsoft.clarity.generated.WebViewInjectionConfig

internal class ClarityWebViewTrackingHostApiImpl(
    private val bridge: WebViewTrackingBridge,
) : ClarityWebViewTrackingHostApi {
    override fun setInjectionConfig(config: WebViewInjectionConfig) {
        bridge.setInjectionConfig(config)
    }

    override fun trackWebView(platformViewId: Long, rect: ViewRect): TrackedWebViewState {
        return bridge.trackWebView(platformViewId)
    }

    /**
     * Pruning and listing happen together in the bridge, in a single call.
     */
    override fun pruneAndListTrackedWebViews(): List<TrackedWebViewState> {
        return bridge.pruneAndListTrackedWebViews()
    }

    override fun injectClarityJsIfNeeded(
        platformViewId: Long,
        isMasked: Boolean,
        callback: (Result<ClarityJsState>) -> Unit
    ) {
        // The bridge's callback carries a bare ClarityJsState, so it is wrapped as a success to
        // finish the async reply.
        bridge.injectClarityJsIfNeeded(platformViewId, isMasked) { result ->
            callback(Result.success(result))
        }
    }

    override fun resetClarityJs(platformViewId: Long, callback: (Result<Unit>) -> Unit) {
        // This bridge callback carries no value, so its completion alone is reported as success.
        bridge.resetClarityJs(platformViewId) {
            callback(Result.success(Unit))
        }
    }
}
