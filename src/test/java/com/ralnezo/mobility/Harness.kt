/*
 * Shared Robolectric helpers: launch runs MainActivity through its full start-up lifecycle, and
 * the extensions read the web view's state from its shadow. This lets a test post a bridge message
 * and read the script evaluated in reply.
 */
package com.ralnezo.mobility

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts MainActivity from the manifest's launcher intent, or from [intent]. */
fun launch(intent: Intent? = null): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    val start = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, start).setup().get()
}

fun MainActivity.webView(): WebView = findViewById(R.id.web_view)

fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

fun MainActivity.loadedUrl(): String? = shadowOf(webView()).lastLoadedUrl

/** Posts [json] to the NativeBridge interface as the page would, and returns the reply script. */
fun MainActivity.post(json: String): String? {
    // The cast fails the test unless a MainActivity.NativeBridgeInterface is registered under the
    // name NativeBridge.
    val bridge = shadowOf(webView()).getJavascriptInterface("NativeBridge") as MainActivity.NativeBridgeInterface
    bridge.postMessage(json)
    idle()
    // lastReply keeps the most recent script evaluated. A message that gets no reply therefore
    // returns an earlier reply, or null if none was sent since launch.
    return lastReply()
}

/** The last script evaluated in the WebView: a component's reply. */
fun MainActivity.lastReply(): String? = shadowOf(webView()).lastEvaluatedJavascript

/**
 * With the default of zero, only main-looper work already due runs; delayed tasks wait for a
 * longer idle.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
