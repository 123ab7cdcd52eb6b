/*
 * Stand-in for the Flutter embedding's FlutterFragmentActivity: creates its FlutterEngine on
 * create, hands it to configureFlutterEngine, and detaches the engine's plugins on destroy.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : Activity() {
  lateinit var flutterEngine: FlutterEngine
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    flutterEngine = FlutterEngine(this, ++lastEngineId)
    configureFlutterEngine(flutterEngine)
  }

  open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

  override fun onDestroy() {
    flutterEngine.plugins.removeAll()
    super.onDestroy()
  }

  private companion object {
    var lastEngineId = 0L
  }
}
