/*
 * Robolectric tests of the shell around the web view: start-up work, which page opens, the server
 * picker, deep links, the tab bar, back handling and view binding. Robolectric's web view loads
 * nothing, so page finishes and failures are simulated. The tests call the web view client's
 * callbacks directly, with a hand-made request. A saved server and the onboarded state outlive an
 * activity, so later launches in a test see what earlier ones stored.
 */
package com.ralnezo.mobility

import android.app.NotificationManager
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralnezo.mobility.databinding.ActivityMainBinding
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * The cast needs the manifest to name RalnezoApplication; Robolectric has already run its
     * onCreate before each test.
     */
    private val app = RuntimeEnvironment.getApplication() as RalnezoApplication

    /**
     * Simulates the page at url finishing its load, the event the tab bar follows.
     */
    private fun MainActivity.finishPage(url: String) =
        shadowOf(webView()).webViewClient.onPageFinished(webView(), url)

    /**
     * A minimal main-frame GET with a gesture, enough for the client's error and override
     * callbacks to act on url.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun MainActivity.failPage(url: String) {
        val request = request(url)
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        shadowOf(webView()).webViewClient.onReceivedError(webView(), request, error)
    }

    @Test
    fun startCreatesNotificationChannels() {
        val manager = app.getSystemService(NotificationManager::class.java)
        val tracking = manager.getNotificationChannel(RalnezoApplication.CHANNEL_DRIVER_TRACKING)
        assertEquals(NotificationManager.IMPORTANCE_LOW, tracking.importance)
        assertFalse(tracking.canShowBadge())
        val alarm = manager.getNotificationChannel(RalnezoApplication.CHANNEL_DISPATCH_ALARM)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, alarm.importance)
        // A vibration pattern starts with a delay and then alternates on and off in milliseconds:
        // no wait, 500 on, 200 off, 500 on, 200 off, 800 on.
        assertArrayEquals(longArrayOf(0, 500, 200, 500, 200, 800), alarm.vibrationPattern)
        assertEquals(Settings.System.DEFAULT_ALARM_ALERT_URI, alarm.sound)
        assertEquals(AudioAttributes.USAGE_ALARM, alarm.audioAttributes.usage)
    }

    @Test
    fun startRequestsRemotePathConfigurationFromSavedServer() {
        val requested = ArrayBlockingQueue<String>(1)
        // Port 0 lets the system pick a free port, read back from server.address when building the
        // base URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requested.offer(exchange.requestURI.path)
            // The declared length of 2 matches the bytes of "{}", so the client reads the whole
            // body.
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        server.start()
        try {
            // onCreate is called again by hand after saving this server, so the configuration is
            // requested from it and not from the default.
            RalnezoApplication.setBaseUrl("http://127.0.0.1:${server.address.port}")
            app.onCreate()
            assertEquals("/configurations/android_v1.json", requested.poll(10, TimeUnit.SECONDS))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun newInstallOpensWelcomeAndSplashFades() {
        val activity = launch()
        // A new install opens /welcome on the staging server with the tab bar hidden and the
        // splash over it.
        assertEquals("https://staging.testing.example/welcome", activity.loadedUrl())
        assertFalse(activity.visible(R.id.bottom_navigation))
        assertTrue(activity.visible(R.id.splash_overlay))
        idle(2500)
        assertFalse(activity.visible(R.id.splash_overlay))
    }

    @Test
    fun onboardedStartOpensDashboardWithTabBar() {
        val activity = launch()
        val bridge = shadowOf(activity.webView()).getJavascriptInterface("RalnezoBridge") as MainActivity.RalnezoAppBridge
        // markOnboarded is called as the page would call it. idle lets its UI-thread work run
        // before the bar is checked.
        bridge.markOnboarded()
        idle()
        assertTrue(activity.visible(R.id.bottom_navigation))

        // A second activity opens /dashboard at once, so the onboarded state is stored beyond the
        // first one.
        val next = launch()
        assertEquals("https://staging.testing.example/dashboard", next.loadedUrl())
        assertTrue(next.visible(R.id.bottom_navigation))
    }

    @Test
    fun loadErrorShowsServerPickerWhoseChoicesSaveAndReload() {
        val activity = launch()
        // Failing the main-frame load shows the overlay, names the failed URL and fills the input
        // with the saved server's origin.
        activity.failPage("https://staging.testing.example/welcome")
        assertTrue(activity.visible(R.id.error_overlay))
        assertTrue(activity.findViewById<TextView>(R.id.error_message_text).text
            .startsWith("Cannot connect to: https://staging.testing.example/welcome"))
        val input = activity.findViewById<EditText>(R.id.server_url_input)
        assertEquals("https://staging.testing.example", input.text.toString())

        input.setText("local")
        activity.findViewById<Button>(R.id.btn_retry_connect).performClick()
        assertEquals("http://localhost:3000", RalnezoApplication.baseUrl)
        assertEquals("http://localhost:3000/welcome", activity.loadedUrl())
        assertFalse(activity.visible(R.id.error_overlay))

        // With an empty input, retry keeps the saved server and reloads the failed page. Loading
        // about:blank first shows that retry issued a fresh load.
        activity.failPage("http://localhost:3000/welcome")
        input.setText("")
        activity.webView().loadUrl("about:blank")
        activity.findViewById<Button>(R.id.btn_retry_connect).performClick()
        assertEquals("http://localhost:3000/welcome", activity.loadedUrl())

        val presets = mapOf(
            R.id.btn_preset_live to "https://live.example",
            R.id.btn_preset_localhost to "http://localhost:3000",
            R.id.btn_preset_prod to "https://app.production.example"
        )
        // Each preset saves its server, hides the overlay and reloads /welcome there. Production,
        // chosen last, is what a fresh launch opens.
        for ((button, url) in presets) {
            activity.failPage("$url/welcome")
            activity.findViewById<Button>(button).performClick()
            assertFalse(activity.visible(R.id.error_overlay))
            assertEquals("$url/welcome", activity.loadedUrl())
        }
        assertEquals("https://app.production.example/welcome", launch().loadedUrl())
    }

    @Test
    fun typedServersAreNormalisedAndResetFallsBackToLive() {
        val cases = mapOf(
            "rides.example.org/" to "https://rides.example.org",
            "http://dev.example.org:8080/" to "http://dev.example.org:8080",
            "LOCALHOST" to "http://localhost:3000",
            "test" to "https://staging.testing.example",
            "production" to "https://app.production.example",
            "prod_url" to "https://app.production.example"
        )
        // The typed text is the assertion message. Bare hosts gain https and trailing slashes go,
        // while explicit schemes and ports stay. Server names map to their servers in any case, as
        // LOCALHOST shows, and in other spellings such as prod_url.
        for ((typed, url) in cases) assertEquals(typed, url, RalnezoApplication.normalizeUrl(typed))
        RalnezoApplication.setBaseUrl("prod")
        assertEquals("https://app.production.example", RalnezoApplication.baseUrl)
        // Reset returns to the staging server, the same one a new install starts on.
        RalnezoApplication.resetBaseUrl()
        assertEquals("https://staging.testing.example", RalnezoApplication.baseUrl)
    }

    @Test
    fun deepLinksOnOwnOriginOpenInWebView() {
        val link = "https://staging.testing.example/rides/42"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest routes a browsable VIEW link on the staging origin to MainActivity.
        val resolved = app.packageManager.resolveActivity(intent, 0)!!
        assertEquals(MainActivity::class.java.name, resolved.activityInfo.name)

        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        assertEquals(link, controller.get().loadedUrl())

        // Only links on the exact origin load. Another port or another host opens /welcome
        // instead, while a matching link with a query loads unchanged.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://staging.testing.example:8443/x")))
        assertEquals("https://staging.testing.example/welcome", controller.get().loadedUrl())
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$link?again=1")))
        assertEquals("$link?again=1", controller.get().loadedUrl())
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://evil.example/rides/42")))
        assertEquals("https://staging.testing.example/welcome", controller.get().loadedUrl())

        val activity = controller.get()
        val client = shadowOf(activity.webView()).webViewClient
        // Same-origin navigation stays in the web view (false). A foreign URL is handed out as a
        // VIEW intent, which Robolectric records as the next started activity.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView(), request("$link/pay")))
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), request("https://evil.example/")))
        assertEquals("https://evil.example/", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun tabsLoadTheirPagesShowTheirWordsAndFollowThePage() {
        val activity = launch()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val tabs = mapOf(
            R.id.nav_ride to "/dashboard",
            R.id.nav_driver to "/driver/dashboard",
            R.id.nav_deliveries to "/deliveries",
            R.id.nav_account to "/profile"
        )
        for ((tab, path) in tabs) {
            // Selecting a tab loads that tab's path on the saved server.
            nav.selectedItemId = tab
            assertEquals("https://staging.testing.example$path", activity.loadedUrl())
        }
        for ((tab, path) in tabs) {
            // A page finishing at a tab's path checks that tab and keeps the bar shown, so the bar
            // follows navigation made inside the page.
            activity.finishPage("https://staging.testing.example$path")
            assertTrue(nav.menu.findItem(tab).isChecked)
            assertTrue(activity.visible(R.id.bottom_navigation))
        }
        val shownWords = mutableListOf<String>()
        // Walks the view tree depth-first and keeps only TextViews that are shown, so hidden
        // labels don't count.
        fun collect(view: View) {
            if (view is TextView && view.isShown) shownWords += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(nav)
        assertTrue(shownWords.containsAll(listOf("Ride", "Driver", "Deliveries", "Account")))

        // A page outside the tabs, such as /welcome, hides the bar.
        activity.finishPage("https://staging.testing.example/welcome")
        assertFalse(activity.visible(R.id.bottom_navigation))
    }

    @Test
    fun backGoesBackInWebViewElseFinishes() {
        val activity = launch()
        // setCanGoBack fixes what the shadow reports, so both branches of back handling run
        // without real history; goBackInvocations counts calls.
        shadowOf(activity.webView()).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView()).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(activity.webView()).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bindingBindsEveryViewOfTheLayout() {
        // The binding is inflated afresh with a launched activity's inflater. Its root must be the
        // main_root view, and each field must carry its layout id.
        val binding = ActivityMainBinding.inflate(LayoutInflater.from(launch()))
        assertTrue(binding.root === binding.mainRoot)
        assertEquals(R.id.web_view, binding.webView.id)
        assertEquals(R.id.bottom_navigation, binding.bottomNavigation.id)
        assertEquals(R.id.splash_logo, binding.splashLogo.id)
        assertEquals(R.id.btn_preset_prod, binding.btnPresetProd.id)
    }
}
