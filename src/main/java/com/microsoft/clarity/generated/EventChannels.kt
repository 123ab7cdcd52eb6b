/*
 * The event channel types of the clarity_flutter streams: a typed sink, the interface a stream
 * handler implements, and the EventChannel.StreamHandler that hands its calls to that interface.
 */
package com.microsoft.clarity.generated

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

internal class PigeonEventSink<T>(private val sink: EventChannel.EventSink) {
  fun success(value: T) {
    sink.success(value)
  }
}

internal interface MessagesPigeonEventChannelWrapper<T> {
  fun onListen(arguments: Any?, sink: PigeonEventSink<T>) {}

  fun onCancel(arguments: Any?) {}
}

internal class MessagesPigeonStreamHandler<T>(
  private val wrapper: MessagesPigeonEventChannelWrapper<T>
) : EventChannel.StreamHandler {
  override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
    wrapper.onListen(arguments, PigeonEventSink(events))
  }

  override fun onCancel(arguments: Any?) {
    wrapper.onCancel(arguments)
  }
}

/** Installs [streamHandler] on the ClarityEvents channel [event], suffixed by a non-empty [instanceName]. */
internal fun <T> registerClarityEvents(
  messenger: BinaryMessenger,
  event: String,
  instanceName: String,
  streamHandler: MessagesPigeonEventChannelWrapper<T>
) {
  val channelName = "dev.flutter.pigeon.clarity_flutter.ClarityEvents.$event" +
    if (instanceName.isNotEmpty()) ".$instanceName" else ""
  EventChannel(messenger, channelName, messagesPigeonMethodCodec)
    .setStreamHandler(MessagesPigeonStreamHandler(streamHandler))
}

internal abstract class WebViewErrorStreamHandler :
  MessagesPigeonEventChannelWrapper<WebViewErrorEventData> {
  companion object {
    fun register(messenger: BinaryMessenger, streamHandler: WebViewErrorStreamHandler, instanceName: String = "") =
      registerClarityEvents(messenger, "webViewError", instanceName, streamHandler)
  }
}

internal abstract class ConnectivityChangedStreamHandler :
  MessagesPigeonEventChannelWrapper<ConnectivityChangedEventData> {
  companion object {
    fun register(
      messenger: BinaryMessenger,
      streamHandler: ConnectivityChangedStreamHandler,
      instanceName: String = ""
    ) = registerClarityEvents(messenger, "connectivityChanged", instanceName, streamHandler)
  }
}
