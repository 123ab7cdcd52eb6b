/*
 * Maps each Flutter engine to a stable Long key for Pigeon state. A binding's key is computed once
 * and then cached. The computation prefers the reflectively read engine id and otherwise falls
 * back to a synthetic negative key per messenger. An engine's key is its own id when non-zero,
 * which is also stored against its DartExecutor; otherwise it gets the same messenger fallback.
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

internal object MessagesPigeonEngineKeys {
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
     * Weak keys let a binding's cached key disappear once the binding itself is collected.
     */
    private val bindingKeys = WeakHashMap<FlutterPluginBinding, Long>()

    /**
     * Counts down from -1; each new messenger without an id takes the current value.
     */
    private var nextSyntheticKey = -1L

    /** Returns the stable key for the engine backing [binding]. Never returns [NO_KEY]. */
    @Synchronized
    fun keyOf(binding: FlutterPluginBinding): Long {
        return bindingKeys.getOrPut(binding) { computeKey(binding) }
    }

    private fun computeKey(binding: FlutterPluginBinding): Long {
        val id = engineIdMethod?.let { method ->
            try {
                method.invoke(binding) as Long
            } catch (_: Exception) {
                0L
            }
        } ?: 0L
        // Zero means there is no engine id, whether the engine reported it or it was substituted
        // after a failure.
        if (id != 0L) return id

        return keyOfMessenger(binding.binaryMessenger)
    }

    /** Returns the stable key for [engine]. */
    @Synchronized
    fun keyOf(engine: FlutterEngine): Long {
        val id = engine.engineId
        if (id != 0L) {
            // Shared with the fallback map, so a binding without its own id that uses this
            // executor as its messenger gets the same key.
            messengerKeys[engine.dartExecutor] = id
            return id
        }

        return keyOfMessenger(engine.dartExecutor)
    }

    @Synchronized
    private fun keyOfMessenger(messenger: Any): Long {
        return messengerKeys.getOrPut(messenger) { nextSyntheticKey-- }
    }
}
