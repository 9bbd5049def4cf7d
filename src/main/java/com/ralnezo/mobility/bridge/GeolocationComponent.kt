/*
 * Answers a "request" bridge event with one high-accuracy fix from the fused location provider,
 * sent as a "location" event. An "error" event is sent instead when no fix is found, the task
 * fails, or permission is missing. Each request starts its own lookup, and the reply comes later
 * from the task's listeners.
 */
package com.ralnezo.mobility.bridge

import android.content.Context
import android.location.Location
import android.webkit.WebView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import org.json.JSONObject

class GeolocationComponent(context: Context) : BridgeComponent {
    override val name = "geolocation"
    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    override fun handle(message: BridgeMessage, webView: WebView) {
        if (message.event != "request") return

        try {
            // A missing location permission throws SecurityException right here, synchronously,
            // and the catch below handles it. The null token means this lookup cannot be cancelled
            // from here.
            val task = fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
            // A null location means the lookup finished without a fix, which is different from a
            // task failure.
            task.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    val data = JSONObject().apply {
                        put("latitude", location.latitude)
                        put("longitude", location.longitude)
                        put("accuracy", location.accuracy)
                        // A missing bearing or speed is sent as 0.0, so a zero can mean either
                        // absent or a real zero.
                        put("bearing", if (location.hasBearing()) location.bearing else 0.0)
                        put("speed", if (location.hasSpeed()) location.speed else 0.0)
                        // The timestamp is the time the reply is built, not the time the fix was
                        // taken.
                        put("timestamp", System.currentTimeMillis())
                    }
                    reply("location", data, webView)
                } else {
                    val errorData = JSONObject().apply {
                        put("error", "Unable to acquire location fix")
                    }
                    reply("error", errorData, webView)
                }
            }.addOnFailureListener { exception ->
                val errorData = JSONObject().apply {
                    put("error", exception.localizedMessage ?: "Location request failed")
                }
                reply("error", errorData, webView)
            }
        } catch (e: SecurityException) {
            val errorData = JSONObject().apply {
                put("error", "Location permission not granted")
            }
            reply("error", errorData, webView)
        }
    }
}
