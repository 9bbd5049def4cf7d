/*
 * Loops the system's default alarm sound through one MediaPlayer. A non-null field marks a sound
 * in progress, so plays and stops may repeat or come in either order.
 */
package com.ralnezo.mobility.services

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.provider.Settings

class DispatchAlarmPlayer(private val context: Context) {
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Loops the default alarm sound until stopAlarm. A play while it sounds keeps the one sound.
     */
    fun playDispatchAlarm() {
        if (mediaPlayer != null) return
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            setDataSource(context, Settings.System.DEFAULT_ALARM_ALERT_URI)
            isLooping = true
            prepare()
            start()
        }
    }

    fun stopAlarm() {
        val player = mediaPlayer ?: return
        // The field is cleared before stop and release, so the next play builds a new player
        // instead of touching a released one.
        mediaPlayer = null
        player.stop()
        player.release()
    }
}
