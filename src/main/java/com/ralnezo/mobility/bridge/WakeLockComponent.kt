/*
 * Forwards "acquire" and "release" bridge events to the WakeLockManager's screen wake lock
 * methods; any other event is ignored.
 */
package com.ralnezo.mobility.bridge

import android.webkit.WebView

import com.ralnezo.mobility.services.WakeLockManager

class WakeLockComponent(private val wakeLockManager: WakeLockManager) : BridgeComponent {
    override val name = "wake_lock"

    override fun handle(message: BridgeMessage, webView: WebView) {
        when (message.event) {
            "acquire" -> wakeLockManager.acquireScreenWakeLock()
            "release" -> wakeLockManager.releaseScreenWakeLock()
        }
    }
}
