/* Stand-in for the Flutter embedding's PlatformViewsController: the Android views of platform views by id. */
package io.flutter.plugin.platform

import android.view.View

class PlatformViewsController {
  val views = HashMap<Int, View>()

  fun getPlatformViewById(id: Int): View? = views[id]
}
