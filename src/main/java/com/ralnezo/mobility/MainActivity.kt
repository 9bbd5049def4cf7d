/*
 * Hosts the app's web interface in one WebView and links it to native device features. onCreate
 * lays out edge-to-edge insets, then wires views, WebView settings, bridge components, the bottom
 * bar and the error screen before handleIntent picks the first page, so each later step can rely
 * on views and webView already being assigned. Page loads pass through the WebViewClient, which
 * keeps top-level navigation on the base origin, syncs the bottom bar to the URL and raises the
 * error overlay on main-frame failures. JavaScript reaches native code through two named
 * interfaces: JSON messages routed by component name, and an onboarding flag that
 * loadInitialDestination later reads.
 */
package com.ralnezo.mobility

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralnezo.mobility.bridge.AudioComponent
import com.ralnezo.mobility.bridge.BiometricsComponent
import com.ralnezo.mobility.bridge.BridgeComponent
import com.ralnezo.mobility.bridge.BridgeMessage
import com.ralnezo.mobility.bridge.CameraKycComponent
import com.ralnezo.mobility.bridge.GeolocationComponent
import com.ralnezo.mobility.bridge.HapticsComponent
import com.ralnezo.mobility.bridge.NavigationLauncherComponent
import com.ralnezo.mobility.bridge.PushTokenComponent
import com.ralnezo.mobility.bridge.TopBarComponent
import com.ralnezo.mobility.bridge.WakeLockComponent
import com.ralnezo.mobility.services.WakeLockManager
import org.json.JSONException

class MainActivity : AppCompatActivity() {
    
    private lateinit var webView: WebView
    private lateinit var wakeLockManager: WakeLockManager
    private lateinit var cameraKycComponent: CameraKycComponent
    private lateinit var errorOverlay: View
    private lateinit var serverUrlInput: EditText
    private lateinit var btnRetryConnect: Button
    private lateinit var btnPresetLive: Button
    private lateinit var btnPresetLocalhost: Button
    private lateinit var btnPresetProd: Button
    private lateinit var errorMessageText: TextView
    private lateinit var splashOverlay: View
    /**
     * Set by the first dismissSplash call; any later call returns early, so the fade runs at most
     * once.
     */
    private var splashDismissed = false

    private lateinit var bottomNav: BottomNavigationView
    /**
     * Set by either onReceivedError and cleared only by the recovery buttons; while it is true,
     * onPageFinished leaves the error overlay showing.
     */
    private var isErrorState = false
    private var pageHasLoaded = false

    /**
     * Searched by name on every NativeBridge message; because find returns the first match, list
     * order decides which component wins if two share a name.
     */
    private val components = mutableListOf<BridgeComponent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Content draws behind the system bars, so the two inset listeners below must add back the
        // top padding and the bottom bar margin.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.surface)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        
        setContentView(R.layout.activity_main)

        val mainRoot = findViewById<View>(R.id.main_root)
        // Combining status bar and cut-out types yields one inset whose top covers whichever of
        // the two reaches lower.
        ViewCompat.setOnApplyWindowInsetsListener(mainRoot) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout())
            // Only handle top inset here.
            // Bottom inset is handled on bottom_navigation.
            view.setPadding(0, systemBars.top, 0, 0)
            insets
        }
        // Requests an inset pass now so the padding applies on first layout instead of waiting for
        // the next inset change.
        ViewCompat.requestApplyInsets(mainRoot)
        
        wakeLockManager = WakeLockManager(this)

        // Order matters: setupWebView assigns webView, which handleIntent uses, and
        // setupBridgeComponents creates cameraKycComponent, which onActivityResult forwards to.
        initViews()
        setupWebView()
        setupBridgeComponents()
        setupBottomNavigation()
        setupErrorRecovery()
        handleIntent(intent)

        // Dismiss splash after a 2s delay
        scheduleSplashDismissal()
    }

    private fun initViews() {
        splashOverlay = findViewById(R.id.splash_overlay)
        errorOverlay = findViewById(R.id.error_overlay)
        serverUrlInput = findViewById(R.id.server_url_input)
        btnRetryConnect = findViewById(R.id.btn_retry_connect)
        btnPresetLive = findViewById(R.id.btn_preset_live)
        btnPresetLocalhost = findViewById(R.id.btn_preset_localhost)
        btnPresetProd = findViewById(R.id.btn_preset_prod)
        errorMessageText = findViewById(R.id.error_message_text)
        bottomNav = findViewById(R.id.bottom_navigation)
    }

    /**
     * Fade out the splash overlay after 2 seconds.
     */
    private fun scheduleSplashDismissal() {
        // Posting to the main looper runs dismissSplash on the UI thread, where view animations
        // must start; the 2000 ms delay is fixed and independent of page loading.
        Handler(Looper.getMainLooper()).postDelayed({ dismissSplash() }, 2000)
    }

    private fun dismissSplash() {
        if (splashDismissed) return
        splashDismissed = true
        // Fades alpha to 0 over 300 ms, then sets GONE in the end action so the invisible overlay
        // stops taking layout space and touches.
        splashOverlay.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction { splashOverlay.visibility = View.GONE }
    }

    private fun setupErrorRecovery() {
        // Prefills the field with the current base URL, so pressing retry without edits reconnects
        // to the same server.
        serverUrlInput.setText(RalnezoApplication.BASE_URL)

        // Every preset follows the same order: store the base URL, echo it in the field, clear the
        // error flag, hide the overlay, then reload the start page from the new base.
        btnPresetLive.setOnClickListener {
            val liveUrl = "https://live.example/"
            RalnezoApplication.setBaseUrl(liveUrl)
            serverUrlInput.setText(liveUrl)
            isErrorState = false
            errorOverlay.visibility = View.GONE
            loadInitialDestination()
        }

        btnPresetLocalhost.setOnClickListener {
            val localUrl = RalnezoApplication.URL_LOCALHOST
            RalnezoApplication.setBaseUrl(localUrl)
            serverUrlInput.setText(localUrl)
            isErrorState = false
            errorOverlay.visibility = View.GONE
            loadInitialDestination()
        }

        btnPresetProd.setOnClickListener {
            val prodUrl = RalnezoApplication.URL_PROD
            RalnezoApplication.setBaseUrl(prodUrl)
            serverUrlInput.setText(prodUrl)
            isErrorState = false
            errorOverlay.visibility = View.GONE
            loadInitialDestination()
        }

        btnRetryConnect.setOnClickListener {
            // Blank input keeps the current base URL and just retries; otherwise the value
            // returned by normalizeUrl replaces both the stored base and the field text.
            val inputUrl = serverUrlInput.text.toString().trim()
            if (inputUrl.isNotEmpty()) {
                val formattedUrl = RalnezoApplication.normalizeUrl(inputUrl)
                RalnezoApplication.setBaseUrl(formattedUrl)
                serverUrlInput.setText(formattedUrl)
            }
            isErrorState = false
            errorOverlay.visibility = View.GONE
            loadInitialDestination()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this link instead of the launch
        // intent.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val data = intent?.data
        // Only http or https links on the base origin load directly; anything else, including a
        // launch with no data, falls back to the onboarding-dependent start page.
        if (data != null && (data.scheme == "https" || data.scheme == "http") && isAppOrigin(data)) {
            webView.loadUrl(data.toString())
        } else {
            loadInitialDestination()
        }
    }

    private fun isAppOrigin(uri: Uri): Boolean {
        // Scheme and host compare case-insensitively and the path is ignored, so any page on the
        // same server counts as the app's own; an explicit port 443 matches an https base that
        // gives no port.
        val base = Uri.parse(RalnezoApplication.BASE_URL)
        return uri.scheme.equals(base.scheme, ignoreCase = true) &&
            uri.host.equals(base.host, ignoreCase = true) &&
            effectivePort(uri) == effectivePort(base)
    }

    private fun effectivePort(uri: Uri): Int {
        // Uri.port is -1 when no port is written, so the scheme default is used: 443 for https, 80
        // for every other scheme.
        if (uri.port != -1) return uri.port
        return if (uri.scheme.equals("https", ignoreCase = true)) 443 else 80
    }

    private fun loadInitialDestination() {
        // Reads the same file and key that markOnboarded writes; until the flag is true the
        // welcome page loads with the bottom bar hidden, afterwards the dashboard loads with the
        // bar shown.
        val prefs = getSharedPreferences("ralnezo_mobility_prefs", MODE_PRIVATE)
        val hasOnboarded = prefs.getBoolean("has_onboarded", false)
        if (!hasOnboarded) {
            bottomNav.visibility = View.GONE
            webView.loadUrl("${RalnezoApplication.BASE_URL}/welcome")
        } else {
            bottomNav.visibility = View.VISIBLE
            webView.loadUrl("${RalnezoApplication.BASE_URL}/dashboard")
        }
    }

    private fun setupWebView() {
        webView = findViewById(R.id.web_view)
        
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            // Appends a native-app marker and the build version name to the default user agent
            // instead of replacing it.
            userAgentString += " Fenlario Native Android; RalnezoMobility/${BuildConfig.VERSION_NAME}"
        }
        
        webView.webViewClient = object : WebViewClient() {
            // Keep the WebView, and with it the bridge, on the app's own origin; other web links open outside.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url ?: return false
                // Returning false lets the WebView load the URL itself: a null request, subframe
                // loads, non-web schemes and same-origin links all stay in place; only top-level
                // http or https links to other origins go to another app.
                if (!request.isForMainFrame || (url.scheme != "https" && url.scheme != "http") || isAppOrigin(url)) return false
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, url))
                } catch (e: ActivityNotFoundException) {
                }
                // Returning true keeps the foreign page out of the WebView even when no activity
                // can handle the intent.
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Checking the flag stops a finished callback that follows a failure from hiding
                // the overlay.
                if (!isErrorState) {
                    pageHasLoaded = true
                    errorOverlay.visibility = View.GONE
                }

                // Forces cookies held in memory to be written to persistent storage after every
                // page.
                CookieManager.getInstance().flush()

                // Tabs follow the loaded URL by substring, tested in order, so a URL ending in
                // /driver/dashboard checks the driver tab before the /dashboard case is reached; a
                // URL matching none keeps the previous selection.
                if (url?.contains("/welcome") == true) {
                    bottomNav.visibility = View.GONE
                } else {
                    bottomNav.visibility = View.VISIBLE
                    when {
                        url?.contains("/driver") == true -> bottomNav.menu.findItem(R.id.nav_driver)?.isChecked = true
                        url?.contains("/deliveries") == true -> bottomNav.menu.findItem(R.id.nav_deliveries)?.isChecked = true
                        url?.contains("/profile") == true -> bottomNav.menu.findItem(R.id.nav_account)?.isChecked = true
                        url?.contains("/dashboard") == true -> bottomNav.menu.findItem(R.id.nav_ride)?.isChecked = true
                    }
                }
            }
            
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures raise the overlay; a failed image or script inside a
                // working page leaves it hidden.
                if (request?.isForMainFrame == true) {
                    isErrorState = true
                    showConnectionError(request.url.toString(), error?.description?.toString())
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // This callback carries no request, so every error it reports counts as a page
                // failure, and a null URL shows the base URL in the message.
                isErrorState = true
                showConnectionError(failingUrl ?: RalnezoApplication.BASE_URL, description)
            }
        }
        
        // Register JavaScript interface namespaces
        webView.addJavascriptInterface(NativeBridgeInterface(), "NativeBridge")
        // NativeBridge carries JSON component messages, while RalnezoBridge carries only the
        // onboarding flag.
        webView.addJavascriptInterface(RalnezoAppBridge(), "RalnezoBridge")
    }

    private fun showConnectionError(url: String, description: String?) {
        errorOverlay.visibility = View.VISIBLE
        // Resets the field to the configured base URL, discarding any edits from an earlier
        // attempt.
        serverUrlInput.setText(RalnezoApplication.BASE_URL)
        val errorDetails = description ?: "Connection refused or server unreachable"
        errorMessageText.text = "Cannot connect to: $url\n($errorDetails)\n\nEnter your test subdomain or local IP address below to connect."
    }

    private fun setupBridgeComponents() {
        // Kept in its own field because onActivityResult forwards results to it; the other
        // components are reachable only through the list.
        cameraKycComponent = CameraKycComponent(this)
        
        // WakeLockComponent receives the manager created in onCreate before this setup runs, not
        // the activity.
        components.addAll(listOf(
            TopBarComponent(this),
            HapticsComponent(this),
            AudioComponent(this),
            GeolocationComponent(this),
            NavigationLauncherComponent(this),
            BiometricsComponent(this),
            cameraKycComponent,
            PushTokenComponent(this),
            WakeLockComponent(wakeLockManager)
        ))
    }

    private fun setupBottomNavigation() {
        // Handle system navigation inset for bottom nav.
        // The inset adjusts bottomMargin so the bar clears the system navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(bottomNav) { view, insets ->
            val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val layoutParams = view.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                // 12dp base breathing room plus full system nav bar height
                val baseMarginDp = 12
                // Converts dp to px; at density 2.75, 12 dp becomes 33 px, so with a 66 px
                // navigation bar the bottom margin is 99 px.
                val baseMarginPx = (baseMarginDp * resources.displayMetrics.density).toInt()
                layoutParams.bottomMargin = navBars.bottom + baseMarginPx
                view.layoutParams = layoutParams
            }
            // Returning CONSUMED keeps the navigation inset from reaching views below the bar, so
            // it is not applied a second time.
            WindowInsetsCompat.CONSUMED
        }

        // Each tab loads a fixed path under the current base URL, and returning true marks the
        // tapped item as selected.
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_ride -> {
                    webView.loadUrl("${RalnezoApplication.BASE_URL}/dashboard")
                    true
                }
                R.id.nav_driver -> {
                    webView.loadUrl("${RalnezoApplication.BASE_URL}/driver/dashboard")
                    true
                }
                R.id.nav_deliveries -> {
                    webView.loadUrl("${RalnezoApplication.BASE_URL}/deliveries")
                    true
                }
                R.id.nav_account -> {
                    webView.loadUrl("${RalnezoApplication.BASE_URL}/profile")
                    true
                }
                else -> false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, is passed on to the camera component.
        cameraKycComponent.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Walks WebView history first so back steps through pages; only with no history left does
        // the default activity back handling run.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    inner class NativeBridgeInterface {
        @JavascriptInterface
        @Throws(JSONException::class)
        fun postMessage(jsonString: String) {
            // A null parse result or a component name with no registered match ends the call here.
            val message = BridgeMessage.fromJson(jsonString) ?: return
            val component = components.find { it.name == message.component } ?: return
            // JavascriptInterface methods run on a WebView background thread, not the UI thread,
            // so handle is called on that thread.
            component.handle(message, webView)
        }
    }

    inner class RalnezoAppBridge {
        @JavascriptInterface
        fun markOnboarded() {
            val prefs = getSharedPreferences("ralnezo_mobility_prefs", MODE_PRIVATE)
            // apply writes the flag asynchronously; the same key decides the start page in
            // loadInitialDestination.
            prefs.edit().putBoolean("has_onboarded", true).apply()
            // The visibility change is posted to the UI thread because this call arrives on a
            // WebView background thread.
            runOnUiThread { bottomNav.visibility = View.VISIBLE }
        }
    }
}
