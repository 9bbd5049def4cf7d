/*
 * Turns "generate" bridge messages into device vibrations, picking a one-shot pulse length or a
 * waveform from the message's style, which defaults to medium. Every vibrate call goes through a
 * nullable Vibrator, so nothing happens when the service is unavailable.
 */
package com.ralnezo.mobility.bridge

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.webkit.WebView

class HapticsComponent(context: Context) : BridgeComponent {
    override val name = "haptics"
    /**
     * The safe cast leaves this null instead of throwing when the service is missing or of another
     * type.
     */
    private val vibrator: Vibrator? = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    override fun handle(message: BridgeMessage, webView: WebView) {
        if (message.event == "generate") {
            val style = message.data.optString("style", "medium")
            
            when (style) {
                "light", "selection" -> vibrator?.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
                "heavy" -> vibrator?.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE))
                "medium" -> vibrator?.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE))
                
                // Rhythmic waveforms
                "success" -> {
                    // Timings pair by index with amplitudes, so a 0 amplitude is a pause: 30 ms at
                    // 100, a 60 ms gap, then 30 ms at 200; repeat index -1 plays it once.
                    val timings = longArrayOf(0, 30, 60, 30)
                    val amplitudes = intArrayOf(0, 100, 0, 200)
                    vibrator?.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
                }
                "warning", "error" -> {
                    // Two 50 ms pulses at 150 with 40 ms gaps, then a 100 ms pulse at full
                    // amplitude 255.
                    val timings = longArrayOf(0, 50, 40, 50, 40, 100)
                    val amplitudes = intArrayOf(0, 150, 0, 150, 0, 255)
                    vibrator?.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
                }
                else -> vibrator?.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        }
    }
}
