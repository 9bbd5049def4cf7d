/*
 * Backs OkHttp's cookie jar with the WebView CookieManager so HTTP requests and the WebView share
 * one cookie store. Responses write each cookie into CookieManager and then flush it; requests
 * read its cookie string back and parse each pair into an OkHttp Cookie. If getInstance throws,
 * both directions become no-ops.
 */
package com.ralnezo.mobility.net

import android.webkit.CookieManager

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookieSyncManager : CookieJar {
    private val webViewCookieManager = try {
        CookieManager.getInstance()
    } catch (e: Exception) {
        null
    }

    init {
        webViewCookieManager?.setAcceptCookie(true)
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val manager = webViewCookieManager ?: return
        val urlString = url.toString()
        for (cookie in cookies) {
            manager.setCookie(urlString, cookie.toString())
        }
        manager.flush()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val urlString = url.toString()
        val cookieStr = webViewCookieManager?.getCookie(urlString) ?: return emptyList()

        val cookies = mutableListOf<Cookie>()
        // cookieStr is like "key1=value1; key2=value2; key3=value3"
        val splitCookies = cookieStr.split(";")
        for (pair in splitCookies) {
            val trimmed = pair.trim()
            if (trimmed.isNotEmpty()) {
                // Parsing against the request URL gives each cookie that host and default
                // attributes; pairs parse rejects are dropped.
                val cookie = Cookie.parse(url, trimmed)
                if (cookie != null) {
                    cookies.add(cookie)
                }
            }
        }
        return cookies
    }
}
