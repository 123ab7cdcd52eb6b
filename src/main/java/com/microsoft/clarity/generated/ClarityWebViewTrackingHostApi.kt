/*
 * The host API through which Dart tracks WebViews: setUp puts a channel per method on the
 * messenger, which calls the api and replies with [result] or the error's class, message, details.
 */
package com.microsoft.clarity.generated

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

internal interface ClarityWebViewTrackingHostApi {
  fun setInjectionConfig(config: WebViewInjectionConfig)

  fun trackWebView(platformViewId: Long, rect: ViewRect): TrackedWebViewState

  fun pruneAndListTrackedWebViews(): List<TrackedWebViewState>

  fun injectClarityJsIfNeeded(
    platformViewId: Long,
    isMasked: Boolean,
    callback: (Result<ClarityJsState>) -> Unit
  )

  fun resetClarityJs(platformViewId: Long, callback: (Result<Unit>) -> Unit)

  companion object {
    fun setUp(binaryMessenger: BinaryMessenger, api: ClarityWebViewTrackingHostApi?) {
      // Puts one BasicMessageChannel per method on the messenger; with a null api each handler is
      // cleared instead.
      fun channel(
        method: String,
        call: ClarityWebViewTrackingHostApi.(List<*>, (Result<Any?>) -> Unit) -> Unit
      ) {
        // The name Dart sends on: this prefix plus the method name.
        val name = "dev.flutter.pigeon.clarity_flutter.ClarityWebViewTrackingHostApi.$method"
        BasicMessageChannel(binaryMessenger, name, MessagesPigeonCodec()).setMessageHandler(api?.let {
          { message, reply ->
            val answer = { result: Result<Any?> ->
              reply(result.fold({ listOf(it.takeUnless { it == Unit }) }) {
                listOf(it.javaClass.simpleName, it.message, it.cause?.toString())
              })
            }
            // A throw from an argument cast or from the api becomes an error reply, e.g. a wrong
            // argument type replies [ClassCastException, ...].
            try {
              // message is the decoded argument list, in the method's parameter order.
              api.call(message as List<*>, answer)
            } catch (error: Throwable) {
              answer(Result.failure(error))
            }
          }
        })
      }
      channel("setInjectionConfig") { args, answer ->
        answer(Result.success(setInjectionConfig(args[0] as WebViewInjectionConfig)))
      }
      channel("trackWebView") { args, answer ->
        answer(Result.success(trackWebView(args[0] as Long, args[1] as ViewRect)))
      }
      channel("pruneAndListTrackedWebViews") { _, answer ->
        answer(Result.success(pruneAndListTrackedWebViews()))
      }
      // Async methods hand answer to the api, which replies once its callback runs.
      channel("injectClarityJsIfNeeded") { args, answer ->
        injectClarityJsIfNeeded(args[0] as Long, args[1] as Boolean, answer)
      }
      channel("resetClarityJs") { args, answer -> resetClarityJs(args[0] as Long, answer) }
    }
  }
}
