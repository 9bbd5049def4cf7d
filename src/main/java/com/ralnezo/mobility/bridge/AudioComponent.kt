/*
 * Routes the page's audio bridge events to a dispatch alarm player: "play" starts the alarm,
 * "stop" ends it, and any other event is ignored without a reply.
 */
package com.ralnezo.mobility.bridge

import android.content.Context
import android.webkit.WebView

import com.ralnezo.mobility.services.DispatchAlarmPlayer

class AudioComponent(context: Context) : BridgeComponent {
    override val name = "audio"
    private val alarmPlayer = DispatchAlarmPlayer(context)

    override fun handle(message: BridgeMessage, webView: WebView) {
        when (message.event) {
            "play" -> {
                alarmPlayer.playDispatchAlarm()
            }
            "stop" -> {
                alarmPlayer.stopAlarm()
            }
        }
    }
}
