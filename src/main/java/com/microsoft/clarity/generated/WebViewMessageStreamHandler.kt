/*
 * Connects a Flutter event channel for WebView message events to a handler subclass. register
 * builds the channel name, wraps the handler in MessagesPigeonStreamHandler, and installs it on an
 * EventChannel with messagesPigeonMethodCodec.
 */
package com.microsoft.clarity.generated

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

internal abstract class WebViewMessageStreamHandler :
  MessagesPigeonEventChannelWrapper<WebViewMessageEventData> {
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
      EventChannel(messenger, channelName, messagesPigeonMethodCodec)
        .setStreamHandler(MessagesPigeonStreamHandler(streamHandler))
    }
  }
}
