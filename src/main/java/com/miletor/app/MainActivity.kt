/*
 * Hosts the Flutter app in an Android activity and attaches the generated plugins to its engine
 * when the engine is configured.
 */
package com.miletor.app

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

/**
 * Extends FlutterFragmentActivity, which is a FragmentActivity, rather than FlutterActivity.
 */
class MainActivity: FlutterFragmentActivity() {
    // Register the generated plugins with the Flutter engine.
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }
}
