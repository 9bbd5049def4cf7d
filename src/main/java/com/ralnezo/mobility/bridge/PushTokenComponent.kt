/*
 * Answers "request" bridge messages by calling reply with the last token given to updateToken,
 * plus platform and app version. The token lives only in memory, and a request arriving before any
 * token is set gets no reply.
 */
package com.ralnezo.mobility.bridge

import android.content.Context
import android.webkit.WebView

import com.ralnezo.mobility.BuildConfig

import org.json.JSONObject

class PushTokenComponent(
    private val context: Context,
    private var cachedToken: String? = null
) : BridgeComponent {
    override val name = "push_token"

    override fun handle(message: BridgeMessage, webView: WebView) {
        if (message.event == "request") {
            val token = cachedToken
            if (token != null) {
                val data = JSONObject().apply {
                    put("token", token)
                    put("platform", "android")
                    put("appVersion", BuildConfig.VERSION_NAME)
                }
                reply("token", data, webView)
            }
        }
    }

    /**
     * Only stores the value; the page sees it on its next request.
     */
    fun updateToken(token: String) {
        this.cachedToken = token
    }
}
