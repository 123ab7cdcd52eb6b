/* Stand-in for the Flutter embedding's PluginRegistry: attaches each added plugin with a binding. */
package io.flutter.embedding.engine.plugins

import io.flutter.embedding.engine.FlutterEngine

class PluginRegistry(private val engine: FlutterEngine) {
  private val plugins = ArrayList<FlutterPlugin>()
  private val binding by lazy {
    FlutterPlugin.FlutterPluginBinding(
      engine.context.applicationContext, engine, engine.dartExecutor, engine.engineId)
  }

  fun add(plugin: FlutterPlugin) {
    plugins += plugin
    plugin.onAttachedToEngine(binding)
  }

  fun removeAll() {
    plugins.forEach { it.onDetachedFromEngine(binding) }
    plugins.clear()
  }
}
