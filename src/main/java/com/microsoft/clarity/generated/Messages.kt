/*
 * The messages of the clarity_flutter channels, each written to and read from a list, and the
 * codec that carries them with WebViewStatus.
 */
package com.microsoft.clarity.generated

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** The script to inject, and the domains whose pages may get it. */
internal data class WebViewInjectionConfig(val script: String, val allowedDomains: List<String>) {
  fun toList(): List<Any?> = listOf(script, allowedDomains)

  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>) = WebViewInjectionConfig(list[0] as String, list[1] as List<String>)
  }
}

internal data class ViewRect(val left: Double, val top: Double, val width: Double, val height: Double) {
  fun toList(): List<Any?> = listOf(left, top, width, height)

  companion object {
    fun fromList(list: List<Any?>) =
      ViewRect(list[0] as Double, list[1] as Double, list[2] as Double, list[3] as Double)
  }
}

internal data class TrackedWebViewState(val platformViewId: Long, val url: String?) {
  fun toList(): List<Any?> = listOf(platformViewId, url)

  companion object {
    fun fromList(list: List<Any?>) = TrackedWebViewState(list[0] as Long, list[1] as String?)
  }
}

/** Whether the script was injected, and otherwise why not. */
internal data class ClarityJsState(val isInjected: Boolean, val status: WebViewStatus?) {
  fun toList(): List<Any?> = listOf(isInjected, status)

  companion object {
    fun fromList(list: List<Any?>) = ClarityJsState(list[0] as Boolean, list[1] as WebViewStatus?)
  }
}

internal data class ConnectivityChangedEventData(val types: List<String>) {
  fun toList(): List<Any?> = listOf(types)

  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>) = ConnectivityChangedEventData(list[0] as List<String>)
  }
}

internal data class WebViewErrorEventData(val platformViewId: Long, val message: String) {
  fun toList(): List<Any?> = listOf(platformViewId, message)

  companion object {
    fun fromList(list: List<Any?>) = WebViewErrorEventData(list[0] as Long, list[1] as String)
  }
}

internal data class WebViewMessageEventData(val platformViewId: Long, val message: String) {
  fun toList(): List<Any?> = listOf(platformViewId, message)

  companion object {
    fun fromList(list: List<Any?>) = WebViewMessageEventData(list[0] as Long, list[1] as String)
  }
}

internal class MessagesPigeonCodec : StandardMessageCodec() {
  @Suppress("UNCHECKED_CAST")
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    val code = type.toInt() and 0xff
    if (code < 129) return super.readValueOfType(type, buffer)
    val value = readValue(buffer)
    return when (code) {
      129 -> WebViewStatus.ofRaw(value as Int)
      130 -> WebViewInjectionConfig.fromList(value as List<Any?>)
      131 -> ViewRect.fromList(value as List<Any?>)
      132 -> TrackedWebViewState.fromList(value as List<Any?>)
      133 -> ClarityJsState.fromList(value as List<Any?>)
      134 -> ConnectivityChangedEventData.fromList(value as List<Any?>)
      135 -> WebViewErrorEventData.fromList(value as List<Any?>)
      136 -> WebViewMessageEventData.fromList(value as List<Any?>)
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val (code, content) = when (value) {
      is WebViewStatus -> 129 to value.raw
      is WebViewInjectionConfig -> 130 to value.toList()
      is ViewRect -> 131 to value.toList()
      is TrackedWebViewState -> 132 to value.toList()
      is ClarityJsState -> 133 to value.toList()
      is ConnectivityChangedEventData -> 134 to value.toList()
      is WebViewErrorEventData -> 135 to value.toList()
      is WebViewMessageEventData -> 136 to value.toList()
      else -> return super.writeValue(stream, value)
    }
    stream.write(code)
    writeValue(stream, content)
  }
}

internal val messagesPigeonMethodCodec = StandardMethodCodec(MessagesPigeonCodec())
