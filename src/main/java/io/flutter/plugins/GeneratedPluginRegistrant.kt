/*
 * Adds the app's plugins to a Flutter engine.
 */
package io.flutter.plugins

import com.microsoft.clarity.ClarityPlugin
import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(ClarityPlugin())
    }
}
