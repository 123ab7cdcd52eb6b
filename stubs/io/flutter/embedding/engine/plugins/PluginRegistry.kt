/* Stand-in for the Flutter embedding's PluginRegistry: attaches each added plugin with a binding. */
package io.flutter.embedding.engine.plugins

import io.flutter.embedding.engine.FlutterEngine

class PluginRegistry(private val engine: FlutterEngine) {
  private val plugins = LinkedHashMap<Class<*>, FlutterPlugin>()
  private val binding by lazy {
    FlutterPlugin.FlutterPluginBinding(
      engine.context.applicationContext, engine, engine.dartExecutor, engine.engineId)
  }

  fun add(plugin: FlutterPlugin) {
    plugins[plugin.javaClass] = plugin
    plugin.onAttachedToEngine(binding)
  }

  fun has(pluginClass: Class<out FlutterPlugin>) = pluginClass in plugins

  fun removeAll() {
    plugins.values.forEach { it.onDetachedFromEngine(binding) }
    plugins.clear()
  }
}
