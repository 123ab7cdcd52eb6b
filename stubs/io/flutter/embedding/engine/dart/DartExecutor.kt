/*
 * Stand-in for the Flutter embedding's DartExecutor, the engine's BinaryMessenger; its Dart side
 * stands for the Dart app.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

class DartExecutor : BinaryMessenger {
  private val handlers = LinkedHashMap<String, (ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit>()
  private val dartListeners = HashMap<String, (ByteBuffer?) -> Unit>()

  val channels: Set<String> get() = handlers.keys

  /**
   * Flutter's DartExecutor sends to Dart through the native engine; here only a listenFromDart
   * listener receives it.
   */
  override fun send(channel: String, message: ByteBuffer?) {
    dartListeners[channel]?.invoke(message)
  }

  override fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?) {
    if (handler == null) handlers.remove(channel) else handlers[channel] = handler
  }

  fun sendFromDart(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit = {}) {
    handlers[channel]?.invoke(message, reply) ?: reply(null)
  }

  fun listenFromDart(channel: String, listener: (ByteBuffer?) -> Unit) {
    dartListeners[channel] = listener
  }
}
