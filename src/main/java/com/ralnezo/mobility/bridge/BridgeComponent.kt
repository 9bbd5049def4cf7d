/*
 * Defines a named native feature that handles page messages, with a shared reply that sends
 * results back as a DOM event named after the component.
 */
package com.ralnezo.mobility.bridge

import android.webkit.WebView

import org.json.JSONObject

interface BridgeComponent {
    val name: String
    
    fun handle(message: BridgeMessage, webView: WebView)
    
    fun reply(event: String, data: JSONObject, webView: WebView) {
        val script = "window.dispatchEvent(new CustomEvent('bridge:$name', { detail: { component: '$name', event: '$event', data: ${data} } }));"
        // Posted to the view's thread, so components can call reply from any thread.
        webView.post {
            webView.evaluateJavascript(script, null)
        }
    }
}
