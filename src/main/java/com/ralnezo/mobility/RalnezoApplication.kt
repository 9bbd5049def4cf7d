/*
 * Sets up the process at startup. It records itself in a companion field so the static URL helpers
 * can read shared preferences, registers two notification channels, and then hands Fenlario a path
 * configuration whose remote URL is built from the stored server address. That address is resolved
 * on every read: a saved custom value wins, otherwise the live test preset is used, and both pass
 * through normalizeUrl. setBaseUrl and resetBaseUrl write or clear the saved value, but the URL
 * given to Fenlario in onCreate is computed only once per launch.
 */
package com.ralnezo.mobility

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.provider.Settings

import dev.fenlario.core.config.Fenlario
import dev.fenlario.core.turbo.config.PathConfiguration

class RalnezoApplication : Application() {

    companion object {
        private const val PREFS_NAME = "ralnezo_mobility_prefs"
        private const val KEY_SERVER_URL = "custom_server_url"
        
        // Multi-environment presets
        const val URL_LOCALHOST = "http://localhost:3000"
        const val URL_LIVE_TEST = "https://staging.testing.example/"
        val URL_PROD = "https://app.production.example"

        const val CHANNEL_DRIVER_TRACKING = "driver_tracking_channel"
        const val CHANNEL_DISPATCH_ALARM = "dispatch_alarm_channel"

        /**
         * Set in onCreate. While it is null, baseUrl falls back to the preset, and setBaseUrl and
         * resetBaseUrl return without doing anything.
         */
        private var appInstance: RalnezoApplication? = null

        /**
         * Nothing is cached, so each read goes back to preferences. A stored value made only of
         * spaces trims to empty and counts as absent.
         */
        val baseUrl: String
            get() {
                val app = appInstance
                if (app != null) {
                    val sharedPref = app.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                    val customUrl = sharedPref.getString(KEY_SERVER_URL, null)?.trim()
                    if (!customUrl.isNullOrEmpty()) {
                        return normalizeUrl(customUrl)
                    }
                }
                // Fall back to the live test server by default
                return normalizeUrl(URL_LIVE_TEST)
            }

        // Maps environment aliases to the presets; otherwise ensures a scheme and drops a trailing slash
        fun normalizeUrl(url: String): String {
            val trimmed = url.trim()
            return if (trimmed.equals("localhost", ignoreCase = true) || trimmed.equals("local", ignoreCase = true)) {
                URL_LOCALHOST.removeSuffix("/")
            } else if (trimmed.equals("live", ignoreCase = true) || trimmed.equals("test", ignoreCase = true) || trimmed.contains("testing.example")) {
                URL_LIVE_TEST.removeSuffix("/")
            } else if (trimmed.equals("prod", ignoreCase = true) || trimmed.equals("production", ignoreCase = true) || trimmed.equals("prod_url", ignoreCase = true)) {
                URL_PROD.removeSuffix("/")
            } else {
                val withScheme = if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
                    "https://$trimmed"
                } else {
                    trimmed
                }
                withScheme.removeSuffix("/")
            }
        }

        fun setBaseUrl(newUrl: String) {
            // If this is called before onCreate has run, the call is dropped without an error.
            val app = appInstance ?: return
            // The stored value is already normalized, so passing it through normalizeUrl again on
            // read gives the same string.
            val clean = normalizeUrl(newUrl)
            app.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit()
                .putString(KEY_SERVER_URL, clean)
                .apply()
        }

        fun resetBaseUrl() {
            val app = appInstance ?: return
            app.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit()
                .remove(KEY_SERVER_URL)
                .apply()
        }

        /**
         * An alias of baseUrl, so it rereads preferences on every access.
         */
        val BASE_URL: String
            get() = baseUrl

        /**
         * With no saved value, this is the live preset with its trailing slash removed, followed
         * by /configurations/android_v1.json. Dropping the slash avoids a double slash in the
         * path.
         */
        val PATH_CONFIG_URL: String
            get() = "${BASE_URL}/configurations/android_v1.json"
    }

    override fun onCreate() {
        super.onCreate()
        // Must come before setupFenlario, because PATH_CONFIG_URL reads the saved URL through
        // appInstance and would otherwise use the default.
        appInstance = this
        // Recreating a channel with an existing ID does not reset the importance or sound the user
        // has already set, so running this on every launch is fine.
        setupNotificationChannels()
        setupFenlario()
    }

    private fun setupFenlario() {
        // Loads the bundled path configuration, with the remote configuration as an override.
        Fenlario.loadPathConfiguration(
            context = this,
            location = PathConfiguration.Location(
                assetFilePath = "json/path_configuration.json",
                remoteFileUrl = PATH_CONFIG_URL
            )
        )
    }

    private fun setupNotificationChannels() {
        val manager = getSystemService(NotificationManager::class.java)

        // 1. Driver tracking channel (low importance, no badge)
        val trackingChannel = NotificationChannel(
            CHANNEL_DRIVER_TRACKING,
            "Driver Shift Online Status",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Shows persistent status while driver is online and GPS tracking is active."
            setShowBadge(false)
        }

        // 2. Dispatch Alarm Channel (high importance, alarm sound, vibration)
        val alarmChannel = NotificationChannel(
            CHANNEL_DISPATCH_ALARM,
            "Dispatch Offers & Emergency SOS",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Loud audio chime and vibration when new ride dispatch offers arrive."
            enableVibration(true)
            // Values are in milliseconds and alternate between waiting and vibrating: start at
            // once, 500 on, 200 off, 500 on, 200 off, 800 on.
            vibrationPattern = longArrayOf(0, 500, 200, 500, 200, 800) // pulse pattern
            
            // Use default alarm settings
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            // The alarm usage plays this sound on the alarm volume stream rather than the
            // notification stream.
            setSound(Settings.System.DEFAULT_ALARM_ALERT_URI, audioAttributes)
        }

        manager.createNotificationChannel(trackingChannel)
        manager.createNotificationChannel(alarmChannel)
    }
}
