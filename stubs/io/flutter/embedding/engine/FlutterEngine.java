/* Stand-in for the Flutter embedding's FlutterEngine: its id, DartExecutor, plugins and platform views. */
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
  private final Context context;
  private final long engineId;
  private final DartExecutor dartExecutor = new DartExecutor();
  private final PluginRegistry plugins = new PluginRegistry(this);
  private final PlatformViewsController platformViewsController = new PlatformViewsController();

  /**
   * Flutter's FlutterEngine starts the native engine here; this stub only stores the context and
   * id.
   */
  public FlutterEngine(Context context, long engineId) {
    this.context = context;
    this.engineId = engineId;
  }

  public Context getContext() { return context; }

  public long getEngineId() { return engineId; }

  public DartExecutor getDartExecutor() { return dartExecutor; }

  public PluginRegistry getPlugins() { return plugins; }

  public PlatformViewsController getPlatformViewsController() { return platformViewsController; }
}
