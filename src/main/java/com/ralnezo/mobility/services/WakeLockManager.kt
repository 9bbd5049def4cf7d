/*
 * Keeps the screen on by setting, and later clearing, the window's keep-screen-on flag on the UI
 * thread. The flag doesn't count calls, so one release undoes any number of acquires.
 */
package com.ralnezo.mobility.services

import android.app.Activity
import android.view.WindowManager

class WakeLockManager(private val activity: Activity) {

    // The bridge calls in from its own thread, and the window must be changed on the UI thread.
    fun acquireScreenWakeLock() {
        activity.runOnUiThread {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun releaseScreenWakeLock() {
        activity.runOnUiThread {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
