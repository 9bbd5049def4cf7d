/*
 * On a "launch" message with numeric latitude and longitude, opens turn-by-turn navigation in an
 * external app. handle checks the coordinates and passes them with the requested app to
 * launchNavigation, which builds a Google Maps, Waze or generic geo intent. If starting that
 * intent throws, Google Maps directions open in the browser instead.
 */
package com.ralnezo.mobility.bridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView

class NavigationLauncherComponent(private val context: Context) : BridgeComponent {
    override val name = "navigation_launcher"

    override fun handle(message: BridgeMessage, webView: WebView) {
        if (message.event == "launch") {
            val lat = message.data.optDouble("latitude")
            val lng = message.data.optDouble("longitude")
            val app = message.data.optString("app", "auto")

            // optDouble gives NaN for a missing or non-numeric key, so a message lacking either
            // coordinate launches nothing.
            if (!lat.isNaN() && !lng.isNaN()) {
                launchNavigation(lat, lng, app)
            }
        }
    }

    private fun launchNavigation(lat: Double, lng: Double, app: String) {
        val googleNavUri = Uri.parse("google.navigation:q=$lat,$lng&mode=d")
        val wazeUri = Uri.parse("waze://?ll=$lat,$lng&navigate=yes")
        val geoUri = Uri.parse("geo:$lat,$lng?q=$lat,$lng")

        val intent = when (app) {
            "google" -> Intent(Intent.ACTION_VIEW, googleNavUri).apply { `package` = "com.google.android.apps.maps" }
            "waze" -> Intent(Intent.ACTION_VIEW, wazeUri).apply { `package` = "com.waze" }
            else -> {
                // Auto fallback: try google maps navigation first
                var i = Intent(Intent.ACTION_VIEW, googleNavUri).apply { `package` = "com.google.android.apps.maps" }
                // Only the auto branch checks for a handler; explicit "google" or "waze" requests
                // rely on the catch below when that app is absent.
                if (i.resolveActivity(context.packageManager) == null) {
                    i = Intent(Intent.ACTION_VIEW, geoUri)
                }
                i
            }
        }
        // Needed to start an activity from a non-Activity context, which the constructor accepts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // Fall back to Google Maps directions in the browser
            val fallback = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$lat,$lng"))
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // This launch sits outside the try, so if nothing handles the browser intent the
            // exception reaches the caller.
            context.startActivity(fallback)
        }
    }
}
