/*
 * The host API through which Dart tracks WebViews. setUp puts one BasicMessageChannel per method on
 * the messenger; each decodes its arguments, calls the api and replies with [result], or with the
 * error's class, message and details.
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
      fun channel(method: String, call: (List<Any?>, (Result<Any?>) -> Unit) -> Unit) {
        val name = "dev.flutter.pigeon.clarity_flutter.ClarityWebViewTrackingHostApi.$method"
        val channel = BasicMessageChannel(binaryMessenger, name, MessagesPigeonCodec())
        channel.setMessageHandler(api?.let {
          { message, reply ->
            val answer = { result: Result<Any?> ->
              reply(result.fold({ listOf(it.takeUnless { it == Unit }) }) {
                listOf(it.javaClass.simpleName, it.message, it.cause?.toString())
              })
            }
            try {
              call(message as List<Any?>, answer)
            } catch (error: Throwable) {
              answer(Result.failure(error))
            }
          }
        })
      }
      channel("setInjectionConfig") { args, answer ->
        answer(Result.success(api!!.setInjectionConfig(args[0] as WebViewInjectionConfig)))
      }
      channel("trackWebView") { args, answer ->
        answer(Result.success(api!!.trackWebView(args[0] as Long, args[1] as ViewRect)))
      }
      channel("pruneAndListTrackedWebViews") { _, answer ->
        answer(Result.success(api!!.pruneAndListTrackedWebViews()))
      }
      channel("injectClarityJsIfNeeded") { args, answer ->
        api!!.injectClarityJsIfNeeded(args[0] as Long, args[1] as Boolean, answer)
      }
      channel("resetClarityJs") { args, answer -> api!!.resetClarityJs(args[0] as Long, answer) }
    }
  }
}
