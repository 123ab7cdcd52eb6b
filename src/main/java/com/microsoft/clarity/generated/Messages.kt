/*
 * The clarity_flutter messages and their codec: a message is written as its fields' list and read
 * back through its constructor.
 */
package com.microsoft.clarity.generated

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * A message writes itself as its fields in constructor order, which is how the codec rebuilds it.
 */
internal interface PigeonMessage {
  fun toList(): List<Any?>
}

/** The script to inject, and the domains whose pages may get it. */
internal data class WebViewInjectionConfig(val script: String, val allowedDomains: List<String>) :
  PigeonMessage {
  override fun toList() = listOf(script, allowedDomains)
}

internal data class ViewRect(val left: Double, val top: Double, val width: Double, val height: Double) :
  PigeonMessage {
  override fun toList() = listOf(left, top, width, height)
}

internal data class TrackedWebViewState(val platformViewId: Long, val url: String?) : PigeonMessage {
  override fun toList() = listOf(platformViewId, url)
}

/** Whether the script was injected, and otherwise why not. */
internal data class ClarityJsState(val isInjected: Boolean, val status: WebViewStatus?) : PigeonMessage {
  override fun toList() = listOf(isInjected, status)
}

internal data class ConnectivityChangedEventData(val types: List<String>) : PigeonMessage {
  override fun toList() = listOf(types)
}

internal data class WebViewErrorEventData(val platformViewId: Long, val message: String) : PigeonMessage {
  override fun toList() = listOf(platformViewId, message)
}

internal data class WebViewMessageEventData(val platformViewId: Long, val message: String) :
  PigeonMessage {
  override fun toList() = listOf(platformViewId, message)
}

internal class MessagesPigeonCodec : StandardMessageCodec() {
  /** Type codes from 130 on; 129 is WebViewStatus. */
  private val messages = listOf(
    WebViewInjectionConfig::class.java, ViewRect::class.java, TrackedWebViewState::class.java,
    ClarityJsState::class.java, ConnectivityChangedEventData::class.java,
    WebViewErrorEventData::class.java, WebViewMessageEventData::class.java,
  )

  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    // Masks so codes over 127, negative as a signed Byte, compare as written: byte -126 gives 130.
    val code = type.toInt() and 0xff
    if (code == 129) return WebViewStatus.ofRaw(readValue(buffer) as Int)
    // Codes 130 to 136 index messages, e.g. 132 is TrackedWebViewState; any other code, such as
    // the standard ones below 129, goes to the base codec.
    val message = messages.getOrNull(code - 130) ?: return super.readValueOfType(type, buffer)
    // The decoded field list is spread into the single constructor, so its order and types must
    // match the parameters.
    return message.constructors.single().newInstance(*(readValue(buffer) as List<*>).toTypedArray())
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val (code, content) = when (value) {
      is WebViewStatus -> 129 to value.raw
      is PigeonMessage -> 130 + messages.indexOf(value.javaClass) to value.toList()
      else -> return super.writeValue(stream, value)
    }
    // Code byte first, then the content written through this same method, so a nested
    // WebViewStatus or message gets its own code.
    stream.write(code)
    writeValue(stream, content)
  }
}

/**
 * Method codec for the event channels, writing events with MessagesPigeonCodec.
 */
internal val messagesPigeonMethodCodec = StandardMethodCodec(MessagesPigeonCodec())
