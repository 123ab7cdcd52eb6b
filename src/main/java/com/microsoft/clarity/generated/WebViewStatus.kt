/*
 * Maps the raw integer codes 0 to 2 to WebView statuses; ofRaw returns null for any other code.
 */
package com.microsoft.clarity.generated

/**
 * Represents the status of a WebView.
 */
internal enum class WebViewStatus(val raw: Int) {
  LOADING(0),
  SKIPPED(1),
  NOT_ALLOWED(2);

  companion object {
    fun ofRaw(raw: Int): WebViewStatus? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
