/*
 * Gives each Flutter engine a Long key. keyOf(binding) computes a key once per binding: it tries
 * the reflected engine id first and otherwise uses a counter-based key per messenger.
 * keyOf(engine) reads the engine id directly and records it against the engine's DartExecutor.
 * Both caches hold weak keys, and the public methods lock on this object, so the maps and the
 * counter change only under that lock.
 */
package io.flutter.plugins.sharedpreferences

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import java.lang.reflect.Method
import java.util.WeakHashMap

/**
 * Derives a stable integer key per FlutterEngine for keying Pigeon state.
 *
 * The result is stable (the same live engine always yields the same key).
 *
 * 1. The engine id, from `FlutterPluginBinding.getEngineId()` (resolved reflectively) or
 *    `FlutterEngine.getEngineId()`. A `0` means "no engine id".
 * 2. Otherwise the identity of the binary messenger (the FlutterEngine's DartExecutor), held
 *    weakly, mapped to a unique negative number.
 */
internal object MessagesAsyncPigeonEngineKeys {
  const val NO_KEY = Long.MIN_VALUE

  /**
   * getEngineId is resolved reflectively; null when the embedding does not have it. Present, it
   * returns a per-engine key that may be 0 when the engine has no id.
   */
  private val engineIdMethod: Method? by lazy {
    try {
      FlutterPluginBinding::class.java.getMethod("getEngineId")
    } catch (_: Exception) {
      null
    }
  }

  private val messengerKeys = WeakHashMap<Any, Long>()

  /**
   * Caches the first key computed for each binding, so reflection runs once per binding and later
   * calls return that same value.
   */
  private val bindingKeys = WeakHashMap<FlutterPluginBinding, Long>()

  private var nextSyntheticKey = -1L

  /** Returns the stable key for the engine backing [binding]. Never returns [NO_KEY]. */
  @Synchronized
  fun keyOf(binding: FlutterPluginBinding): Long {
    return bindingKeys.getOrPut(binding) { computeKey(binding) }
  }

  private fun computeKey(binding: FlutterPluginBinding): Long {
    // A missing method, a call that throws, or a result that is not a Long all give 0 and fall
    // through to the messenger key.
    val id = engineIdMethod?.let { method ->
      try {
        method.invoke(binding) as Long
      } catch (_: Exception) {
        0L
      }
    } ?: 0L
    if (id != 0L) return id

    return keyOfMessenger(binding.binaryMessenger)
  }

  /** Returns the stable key for [engine]. */
  @Synchronized
  fun keyOf(engine: FlutterEngine): Long {
    val id = engine.engineId
    if (id != 0L) {
      // Storing the id here means a later binding that reports no id and uses this same executor
      // as its messenger resolves to the same key.
      messengerKeys[engine.dartExecutor] = id
      return id
    }

    return keyOfMessenger(engine.dartExecutor)
  }

  @Synchronized
  private fun keyOfMessenger(messenger: Any): Long {
    // Post-decrement: the first new messenger receives -1 and the counter moves on to -2.
    return messengerKeys.getOrPut(messenger) { nextSyntheticKey-- }
  }
}
