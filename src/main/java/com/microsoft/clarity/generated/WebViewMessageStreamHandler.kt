/*
 * Connects a Flutter event channel for WebView message events to a handler subclass. register
 * builds the channel name, wraps the handler in MessagesPigeonStreamHandler, and installs it on an
 * EventChannel with messagesPigeonMethodCodec. onListen and onCancel only forward to the interface
 * defaults.
 */
package com.microsoft.clarity.generated

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

internal abstract class WebViewMessageStreamHandler :
  MessagesPigeonEventChannelWrapper<WebViewMessageEventData> {
  override fun onCancel(arguments: Any?) {
    super.onCancel(arguments)
  }

  override fun onListen(arguments: Any?, sink: PigeonEventSink<WebViewMessageEventData>) {
    super.onListen(arguments, sink)
  }

  companion object {
    fun register(
      messenger: BinaryMessenger,
      streamHandler: WebViewMessageStreamHandler,
      instanceName: String = ""
    ) {
      var channelName: String =
        "dev.flutter.pigeon.clarity_flutter.ClarityEvents.webViewMessage"
      // A non-empty instanceName adds a suffix, e.g. "main" gives "...webViewMessage.main", so
      // each instance gets its own channel.
      if (instanceName.isNotEmpty()) {
        channelName += ".$instanceName"
      }
      val internalStreamHandler: MessagesPigeonStreamHandler<WebViewMessageEventData> =
        MessagesPigeonStreamHandler<WebViewMessageEventData>(streamHandler)
      EventChannel(messenger, channelName, messagesPigeonMethodCodec)
        .setStreamHandler(internalStreamHandler)
    }
  }
}
