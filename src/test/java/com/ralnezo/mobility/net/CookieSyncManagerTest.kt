/*
 * Checks that the OkHttp cookie jar shares cookies both ways with the WebView's CookieManager.
 * Cookies saved from a response reach the web view, and cookies the web view set are sent with the
 * next request to that URL.
 */
package com.ralnezo.mobility.net

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CookieSyncManagerTest {
    private val url = "https://staging.testing.example/api/rides".toHttpUrl()

    @Test
    fun responseCookiesReachWebViewAndWebViewCookiesReachRequests() {
        val jar = CookieSyncManager()
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "session=abc; Path=/")!!))
        assertTrue(CookieManager.getInstance().getCookie(url.toString()).contains("session=abc"))

        CookieManager.getInstance().setCookie(url.toString(), "theme=dark")
        val sent = jar.loadForRequest(url).associate { it.name to it.value }
        assertEquals(mapOf("session" to "abc", "theme" to "dark"), sent)
    }
}
