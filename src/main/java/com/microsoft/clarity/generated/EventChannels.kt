/*
 * The clarity_flutter event streams: a typed sink, the interface a stream handler implements, and
 * the EventChannel.StreamHandler that hands calls to it.
 */
package com.microsoft.clarity.generated

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

/**
 * Types the raw event sink so a stream handler sends only its own event type.
 */
internal class PigeonEventSink<T>(private val sink: EventChannel.EventSink) {
  fun success(value: T) {
    sink.success(value)
  }
}

/**
 * Implemented by the stream handlers below and called by MessagesPigeonStreamHandler on listen and
 * cancel.
 */
internal interface MessagesPigeonEventChannelWrapper<T> {
  /**
   * Both callbacks default to nothing, so a handler overrides only what it uses.
   */
  fun onListen(arguments: Any?, sink: PigeonEventSink<T>) {}

  fun onCancel(arguments: Any?) {}
}

internal class MessagesPigeonStreamHandler<T>(
  private val wrapper: MessagesPigeonEventChannelWrapper<T>
) : EventChannel.StreamHandler {
  override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
    // Each listen wraps its new sink, so a later listen gives the handler a fresh one.
    wrapper.onListen(arguments, PigeonEventSink(events))
  }

  override fun onCancel(arguments: Any?) {
    wrapper.onCancel(arguments)
  }
}

internal abstract class WebViewErrorStreamHandler :
  MessagesPigeonEventChannelWrapper<WebViewErrorEventData> {
  companion object {
    /**
     * Serves the handler on the webViewError channel; events are written through
     * MessagesPigeonCodec via the shared method codec.
     */
    fun register(messenger: BinaryMessenger, streamHandler: WebViewErrorStreamHandler) {
      val channelName = "dev.flutter.pigeon.clarity_flutter.ClarityEvents.webViewError"
      EventChannel(messenger, channelName, messagesPigeonMethodCodec)
        .setStreamHandler(MessagesPigeonStreamHandler(streamHandler))
    }
  }
}

internal abstract class ConnectivityChangedStreamHandler :
  MessagesPigeonEventChannelWrapper<ConnectivityChangedEventData> {
  companion object {
    /**
     * Same wiring as the error stream, on the connectivityChanged channel.
     */
    fun register(messenger: BinaryMessenger, streamHandler: ConnectivityChangedStreamHandler) {
      val channelName = "dev.flutter.pigeon.clarity_flutter.ClarityEvents.connectivityChanged"
      EventChannel(messenger, channelName, messagesPigeonMethodCodec)
        .setStreamHandler(MessagesPigeonStreamHandler(streamHandler))
    }
  }
}
