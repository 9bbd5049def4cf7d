/*
 * Sets the action bar title from an "update" bridge message, posting the change through
 * runOnUiThread. Nothing changes when the title is empty, the activity is not an AppCompatActivity
 * or it has no action bar.
 */
package com.ralnezo.mobility.bridge

import android.app.Activity
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

class TopBarComponent(private val activity: Activity) : BridgeComponent {
    override val name = "top_bar"

    override fun handle(message: BridgeMessage, webView: WebView) {
        if (message.event == "update") {
            val title = message.data.optString("title")
            activity.runOnUiThread {
                if (activity is AppCompatActivity) {
                    if (title.isNotEmpty()) {
                        activity.supportActionBar?.title = title
                    }
                }
            }
        }
    }
}
