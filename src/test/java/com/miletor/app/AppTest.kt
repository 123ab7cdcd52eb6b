/*
 * Robolectric tests that launch the app's launcher activity and play its Dart side through the
 * engine's DartExecutor: host API calls are encoded with MessagesPigeonCodec and their replies
 * decoded, streams open and close by listen and cancel calls while a listener collects events, and
 * WebViews with a fixed progress go straight into the platform views map.
 */
package com.miletor.app

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.Looper
import android.webkit.WebView
import com.microsoft.clarity.bridges.WebViewTrackingBridge.PageChannel
import com.microsoft.clarity.generated.*
import com.microsoft.clarity.generated.WebViewStatus.*
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugins.sharedpreferences.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

private const val PIGEON = "dev.flutter.pigeon.clarity_flutter."

@RunWith(RobolectricTestRunner::class)
class AppTest {
  /** What the host does: launch the manifest's launcher activity. */
  private val activity = RuntimeEnvironment.getApplication().run {
    // JUnit builds a new AppTest per test, so each test gets its own activity and engine.
    val intent = packageManager.getLaunchIntentForPackage(packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    Robolectric.buildActivity(launcher, intent).setup().get() as FlutterFragmentActivity
  }
  private val dart = activity.flutterEngine.dartExecutor
  /**
   * The map behind getPlatformViewById; tests add and remove views here directly.
   */
  private val views = activity.flutterEngine.platformViewsController.views
  private val codec = MessagesPigeonCodec()
  private val rect = ViewRect(0.0, 0.0, 10.0, 10.0)

  /**
   * Returns the decoded reply, [result] or [error class, message, cause]; sendFromDart replies
   * synchronously, so answer is set before the cast.
   */
  private fun call(method: String, vararg args: Any?): List<*> {
    var answer: Any? = null
    dart.sendFromDart(PIGEON + "ClarityWebViewTrackingHostApi.$method", codec.encodeMessage(args.toList())) {
      answer = codec.decodeMessage(it)
    }
    return answer as List<*>
  }

  /**
   * Collects the payload of each event later sent on the channel.
   */
  private fun events(event: String) = mutableListOf<Any?>().also { events ->
    dart.listenFromDart(PIGEON + "ClarityEvents.$event") { events += messagesPigeonMethodCodec.decodeEnvelope(it) }
  }

  /**
   * Opens or closes a stream as Dart would, with a listen or cancel call and no arguments.
   */
  private fun send(event: String, method: String) =
    dart.sendFromDart(PIGEON + "ClarityEvents.$event", messagesPigeonMethodCodec.encodeMethodCall(MethodCall(method, null)))

  private fun webView(id: Int, url: String, progress: Int = 100) =
    object : WebView(activity) { override fun getProgress() = progress }.also { it.loadUrl(url); views[id] = it }

  /** The start: mvn -B -q test -Dtest=AppTest#start prints the channels that have handlers. */
  @Test
  fun start() {
    println("Launched ${activity.javaClass.name}; channels with handlers:")
    dart.channels.forEach(::println)
    assertEquals(8, dart.channels.count { it.startsWith(PIGEON) })
  }

  @Test
  fun engineKeys() {
    // Expects a non-zero engine id or binding id as the key, a binding with id 0 keyed by its
    // messenger's engine, and distinct negative keys for engines with id 0.
    fun check(ofEngine: (FlutterEngine) -> Long, ofBinding: (FlutterPluginBinding) -> Long) {
      val engine = FlutterEngine(activity, 41)
      assertEquals(41L, ofEngine(engine))
      assertEquals(41L, ofBinding(FlutterPluginBinding(activity, null, engine.dartExecutor, 0)))
      assertEquals(42L, ofBinding(FlutterPluginBinding(activity, null, DartExecutor(), 42)))
      val bare = FlutterEngine(activity, 0)
      val key = ofEngine(bare)
      assertTrue(key < 0)
      assertEquals(key, ofBinding(FlutterPluginBinding(activity, null, bare.dartExecutor, 0)))
      assertNotEquals(key, ofEngine(FlutterEngine(activity, 0)))
    }
    check(MessagesPigeonEngineKeys::keyOf, MessagesPigeonEngineKeys::keyOf)
    check(MessagesAsyncPigeonEngineKeys::keyOf, MessagesAsyncPigeonEngineKeys::keyOf)
  }

  @Test
  fun hostApiTracksAndInjectsOnce() {
    val page = webView(0, "https://www.example.com/a")
    webView(1, "https://other.org/")
    webView(2, "https://example.com/", progress = 50)
    // Only example.com and its subdomains are allowed, so view 1 on other.org comes out
    // NOT_ALLOWED.
    call("setInjectionConfig", WebViewInjectionConfig("run(isMasked)", listOf("example.com")))
    assertEquals(listOf(TrackedWebViewState(0, page.url)), call("trackWebView", 0L, rect))
    call("trackWebView", 1L, rect)
    call("trackWebView", 2L, rect)
    // Id 9 has no view, so trackWebView fails and the reply's first item is the exception's class
    // name.
    assertEquals("IllegalArgumentException", call("trackWebView", 9L, rect)[0])
    fun inject(id: Long) = call("injectClarityJsIfNeeded", id, true)[0]
    assertEquals(ClarityJsState(true, null), inject(0))
    assertEquals("(function(isMasked){run(isMasked)})(true);", shadowOf(page).lastEvaluatedJavascript)
    // Injecting again is SKIPPED until resetClarityJs, which answers [null], clears the mark.
    assertEquals(ClarityJsState(false, SKIPPED), inject(0))
    assertEquals(listOf(null), call("resetClarityJs", 0L))
    assertEquals(ClarityJsState(true, null), inject(0))
    assertEquals(ClarityJsState(false, NOT_ALLOWED), inject(1))
    // View 2 reports progress 50, so it is LOADING though its host is allowed.
    assertEquals(ClarityJsState(false, LOADING), inject(2))
    // With view 1 gone from the map, pruning drops it and keeps 0 and 2 in tracking order.
    views.remove(1)
    val tracked = call("pruneAndListTrackedWebViews")[0] as List<*>
    assertEquals(listOf(0L, 2L), tracked.map { (it as TrackedWebViewState).platformViewId })
  }

  @Test
  fun connectivityStream() {
    val received = events("connectivityChanged")
    send("connectivityChanged", "listen")
    val manager = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
    val capabilities = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(TRANSPORT_WIFI) }
    // Plays the system reporting a Wi-Fi network to the one registered callback.
    manager.networkCallbacks.single().onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf(ConnectivityChangedEventData(listOf("wifi"))), received)
    send("connectivityChanged", "cancel")
    assertTrue(manager.networkCallbacks.isEmpty())
  }

  @Test
  fun pageMessagesAndErrorsStream() {
    webView(3, "https://www.example.com/")
    call("trackWebView", 3L, rect)
    // The object trackWebView added as clarityBridge, called below as the page would.
    val page = shadowOf(views[3] as WebView).getJavascriptInterface("clarityBridge") as PageChannel
    for ((event, post, data) in listOf(
      Triple("webViewMessage", page::postMessage, WebViewMessageEventData(3, "hi")),
      Triple("webViewError", page::reportError, WebViewErrorEventData(3, "hi")),
    )) {
      val received = events(event)
      send(event, "listen")
      post("hi")
      send(event, "cancel")
      // Posted after cancel, so only the first hi is expected.
      post("hi")
      assertEquals(listOf(data), received)
    }
  }

  @Test
  fun statusOfRaw() {
    // The test expects raw values 0, 1, 2 to give LOADING, SKIPPED, NOT_ALLOWED and an unknown
    // value null.
    assertEquals(listOf(LOADING, SKIPPED, NOT_ALLOWED, null), listOf(0, 1, 2, 3).map(WebViewStatus::ofRaw))
  }
}
