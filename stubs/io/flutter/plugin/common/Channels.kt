/*
 * Stand-in for the Flutter embedding's platform channels and codecs: messages go as bytes; a method
 * call or an envelope is a list of its parts.
 */
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

interface BinaryMessenger {
  fun send(channel: String, message: ByteBuffer?)
  fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?)
}

open class StandardMessageCodec {
  fun encodeMessage(message: Any?): ByteBuffer =
    ByteBuffer.wrap(ByteArrayOutputStream().also { writeValue(it, message) }.toByteArray())

  fun decodeMessage(message: ByteBuffer?): Any? = message?.let { readValue(it) }

  /**
   * Flutter's StandardMessageCodec writes sizes in one, three or five bytes, aligns numbers, uses
   * native byte order and handles maps and typed arrays; this stub writes four big-endian bytes
   * and none of those.
   */
  protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val data = DataOutputStream(stream)
    when (value) {
      null -> stream.write(0)
      true -> stream.write(1)
      false -> stream.write(2)
      is Int -> data.run { write(3); writeInt(value) }
      is Long -> data.run { write(4); writeLong(value) }
      is Double -> data.run { write(6); writeDouble(value) }
      is String -> value.toByteArray().let { data.run { write(7); writeInt(it.size); write(it) } }
      is List<*> -> data.run { write(12); writeInt(value.size); value.forEach { writeValue(stream, it) } }
      else -> error("Unsupported value: $value")
    }
  }

  protected fun readValue(buffer: ByteBuffer): Any? = readValueOfType(buffer.get(), buffer)

  protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
    0 -> null
    1 -> true
    2 -> false
    3 -> buffer.int
    4 -> buffer.long
    6 -> buffer.double
    7 -> String(ByteArray(buffer.int).also { buffer.get(it) })
    12 -> List(buffer.int) { readValue(buffer) }
    else -> error("Message corrupted, type $type")
  }
}

class MethodCall(val method: String, val arguments: Any?)

class StandardMethodCodec(private val codec: StandardMessageCodec) {
  fun encodeMethodCall(call: MethodCall) = codec.encodeMessage(listOf(call.method, call.arguments))

  fun decodeMethodCall(message: ByteBuffer?) =
    (codec.decodeMessage(message) as List<*>).let { MethodCall(it[0] as String, it[1]) }

  /**
   * Flutter writes an envelope as a zero byte then the result, and a method call as two values,
   * not as lists.
   */
  fun encodeSuccessEnvelope(result: Any?) = codec.encodeMessage(listOf(result))

  fun decodeEnvelope(envelope: ByteBuffer?) = (codec.decodeMessage(envelope) as List<*>)[0]
}

class BasicMessageChannel(
  private val messenger: BinaryMessenger,
  private val name: String,
  private val codec: StandardMessageCodec
) {
  fun setMessageHandler(handler: ((Any?, (Any?) -> Unit) -> Unit)?) {
    messenger.setMessageHandler(name, handler?.let {
      { message, reply -> it(codec.decodeMessage(message)) { answer -> reply(codec.encodeMessage(answer)) } }
    })
  }
}

class EventChannel(
  private val messenger: BinaryMessenger,
  private val name: String,
  private val codec: StandardMethodCodec
) {
  interface EventSink {
    fun success(event: Any?)
  }

  interface StreamHandler {
    fun onListen(arguments: Any?, events: EventSink)
    fun onCancel(arguments: Any?)
  }

  fun setStreamHandler(handler: StreamHandler) {
    messenger.setMessageHandler(name) { message, reply ->
      val call = codec.decodeMethodCall(message)
      when (call.method) {
        "listen" -> handler.onListen(call.arguments, object : EventSink {
          override fun success(event: Any?) = messenger.send(name, codec.encodeSuccessEnvelope(event))
        })
        "cancel" -> handler.onCancel(call.arguments)
      }
      reply(codec.encodeSuccessEnvelope(null))
    }
  }
}
