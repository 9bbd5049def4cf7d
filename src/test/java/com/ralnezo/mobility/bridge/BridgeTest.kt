/*
 * Robolectric tests for the components behind the page's NativeBridge. Each test posts a JSON
 * message with component, event and data and lets the main looper run. It then checks either a
 * shadowed system service or the reply script evaluated in the web view. A reply dispatches a
 * CustomEvent named bridge:<component> whose detail holds component, event and data, unpacked by
 * replyData. Components that answer later, from another thread or an activity result, are read by
 * idling again and calling lastReply.
 */
package com.ralnezo.mobility.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.hardware.biometrics.BiometricManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Vibrator
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.WindowManager
import com.ralnezo.mobility.MainActivity
import com.ralnezo.mobility.idle
import com.ralnezo.mobility.lastReply
import com.ralnezo.mobility.launch
import com.ralnezo.mobility.post
import com.ralnezo.mobility.webView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * JUnit makes a new instance per test, so each test gets a freshly launched activity.
     */
    private val activity: MainActivity = launch()

    /** The `data` of a reply script, after checking its component and event. */
    private fun replyData(script: String?, component: String, event: String): JSONObject {
        // The detail JSON is cut from the script text between "{ detail: " and the last " }));".
        // This relies on the reply script keeping exactly that shape.
        val detail = JSONObject(script!!.substringAfter("{ detail: ").substringBeforeLast(" }));"))
        assertTrue(script.contains("new CustomEvent('bridge:$component'"))
        assertEquals(component, detail.getString("component"))
        assertEquals(event, detail.getString("event"))
        return detail.getJSONObject("data")
    }

    private fun handlerFor(intent: Intent, pkg: String) {
        // Registers an activity named <pkg>.Main for the intent, so the app's handler checks find
        // one in Robolectric's otherwise empty package manager.
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(intent, info)
    }

    @Test
    fun routingIgnoresMalformedAndUnknownMessages() {
        // Invalid JSON, a message without an event and an unknown component each get no reply.
        // Null here means nothing was evaluated since launch.
        assertNull(activity.post("{not json"))
        assertNull(activity.post("""{"component":"push_token"}"""))
        assertNull(activity.post("""{"component":"teleport","event":"go","data":{}}"""))
    }

    @Test
    fun topBarUpdateSetsTitleAndEmptyKeepsIt() {
        activity.post("""{"component":"top_bar","event":"update","data":{"title":"Trip 42"}}""")
        assertEquals("Trip 42", activity.supportActionBar!!.title)
        activity.post("""{"component":"top_bar","event":"update"}""")
        assertEquals("Trip 42", activity.supportActionBar!!.title)
    }

    @Test
    fun hapticsGiveEachStyleItsEffect() {
        val vibrator = shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // Unknown and missing styles fall back to the medium pulse of 35 ms. The style string is
        // the assertion message.
        val pulses = mapOf("light" to 20L, "medium" to 35L, "unknown" to 35L, "heavy" to 60L)
        for ((style, millis) in pulses) {
            activity.post("""{"component":"haptics","event":"generate","data":{"style":"$style"}}""")
            assertEquals(style, millis, vibrator.milliseconds)
        }
        activity.post("""{"component":"haptics","event":"generate"}""")
        assertEquals(35L, vibrator.milliseconds)
        // success and error use patterns, not one pulse. success waits 0 ms, then runs 30 on, 60
        // off, 30 on; error runs three pulses, ending in one of 100 ms.
        activity.post("""{"component":"haptics","event":"generate","data":{"style":"success"}}""")
        assertTrue(longArrayOf(0, 30, 60, 30).contentEquals(vibrator.pattern))
        activity.post("""{"component":"haptics","event":"generate","data":{"style":"error"}}""")
        assertTrue(longArrayOf(0, 50, 40, 50, 40, 100).contentEquals(vibrator.pattern))
    }

    @Test
    fun audioPlaysAndStopsTheDispatchAlarm() {
        // Robolectric's MediaPlayer must know the data source, here 3000 ms long with no prepare
        // delay, or setDataSource on the alarm URI fails.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(activity, Settings.System.DEFAULT_ALARM_ALERT_URI),
            ShadowMediaPlayer.MediaInfo(3000, 0)
        )
        val players = mutableListOf<MediaPlayer>()
        // The listener records every MediaPlayer built, so a second play that made another player
        // would show as two.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // A stop before any play must do nothing. The repeated play must keep the single looping
        // player, and the final stop leaves it released in the END state.
        activity.post("""{"component":"audio","event":"stop"}""")
        activity.post("""{"component":"audio","event":"play"}""")
        activity.post("""{"component":"audio","event":"play"}""")
        assertEquals(1, players.size)
        assertTrue(players[0].isPlaying)
        assertTrue(players[0].isLooping)
        activity.post("""{"component":"audio","event":"stop"}""")
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).state)
    }

    @Test
    fun geolocationWithoutPlayServicesRepliesError() {
        // Play services answers on its own thread.
        var script = activity.post("""{"component":"geolocation","event":"request"}""")
        // Polls up to 100 times, sleeping 50 ms of real time for the other thread and then running
        // 100 ms of looper time. That is at most about 5 seconds of real waiting.
        for (i in 0 until 100) {
            if (script != null) break
            Thread.sleep(50)
            idle(100)
            script = activity.lastReply()
        }
        // Without Play services the request ends in an error event with a non-empty message.
        assertTrue(replyData(script, "geolocation", "error").getString("error").isNotEmpty())
    }

    @Test
    fun navigationLauncherStartsTheChosenApp() {
        val shadow = shadowOf(activity)
        // This local launch hides the imported one. It posts a launch message and returns the
        // intent started, or null if none.
        fun launch(data: String): Intent? {
            activity.post("""{"component":"navigation_launcher","event":"launch","data":$data}""")
            return shadow.nextStartedActivity
        }
        val google = launch("""{"latitude":1.5,"longitude":2.5,"app":"google"}""")!!
        // Google gets a driving navigation URI in its maps package and Waze its own package. No
        // app gives a plain geo URI with no package set.
        assertEquals("google.navigation:q=1.5,2.5&mode=d", google.dataString)
        assertEquals("com.google.android.apps.maps", google.`package`)
        assertEquals("com.waze", launch("""{"latitude":1.5,"longitude":2.5,"app":"waze"}""")!!.`package`)
        val geo = launch("""{"latitude":1.5,"longitude":2.5}""")!!
        assertEquals("geo:1.5,2.5?q=1.5,2.5", geo.dataString)
        assertNull(geo.`package`)
        // A missing longitude starts nothing.
        assertNull(launch("""{"latitude":1.5,"app":"google"}"""))

        // checkActivities(true) makes starting an unhandled intent fail. The uninstalled Waze
        // therefore falls back to the maps web URL, whose only handler is the registered browser.
        handlerFor(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=1.5,2.5")), "browser")
        shadowOf(activity.application).checkActivities(true)
        val fallback = launch("""{"latitude":1.5,"longitude":2.5,"app":"waze"}""")!!
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=1.5,2.5", fallback.dataString)
    }

    @Test
    fun biometricsRepliesUnavailableElseThePromptsResult() {
        // The shadow's canAuthenticate flag decides whether a prompt is shown. When it is false,
        // the reply comes at once with success false.
        val manager = Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java))
        manager.setCanAuthenticate(false)
        val unavailable = activity.post("""{"component":"biometrics","event":"authenticate","data":{"prompt":"Pay"}}""")
        assertFalse(replyData(unavailable, "biometrics", "result").getBoolean("success"))

        manager.setCanAuthenticate(true)
        activity.post("""{"component":"biometrics","event":"authenticate","data":{"prompt":"Pay"}}""")
        // Completing the current prompt session makes the app reply success true once the main
        // looper runs.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertTrue(replyData(activity.lastReply(), "biometrics", "result").getBoolean("success"))
    }

    @Test
    fun cameraKycRepliesThumbnailOrErrors() {
        // With no camera app registered, scan replies at once with an error; handlerFor then
        // registers one.
        val noCamera = activity.post("""{"component":"camera_kyc","event":"scan"}""")
        assertEquals("No camera application available", replyData(noCamera, "camera_kyc", "result").getString("error"))

        handlerFor(Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera")
        activity.post("""{"component":"camera_kyc","event":"scan"}""")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The data extra carries a 4×4 thumbnail bitmap, which comes back as Base64 JPEG.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("data", thumbnail))
        idle()
        val result = replyData(activity.lastReply(), "camera_kyc", "result")
        assertTrue(result.getBoolean("success"))
        assertEquals("image/jpeg", result.getString("mimeType"))
        assertTrue(Base64.decode(result.getString("base64"), 0).isNotEmpty())

        activity.post("""{"component":"camera_kyc","event":"scan"}""")
        // A cancelled capture with no data replies with an error instead of an image.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        val cancel = replyData(activity.lastReply(), "camera_kyc", "result")
        assertEquals("User cancelled document capture", cancel.getString("error"))
    }

    @Test
    fun pushTokenRepliesOnlyOnceATokenIsHeld() {
        // The component is built and called directly, so the test controls when it holds a token.
        val component = PushTokenComponent(activity)
        val request = BridgeMessage("push_token", "request", JSONObject())
        component.handle(request, activity.webView())
        idle()
        // Without a token the request evaluates no script.
        assertNull(activity.lastReply())
        component.updateToken("tok-1")
        component.handle(request, activity.webView())
        idle()
        val token = replyData(activity.lastReply(), "push_token", "token")
        assertEquals("tok-1", token.getString("token"))
        assertEquals("android", token.getString("platform"))
        assertEquals("1.0.0", token.getString("appVersion"))
    }

    @Test
    fun wakeLockKeepsScreenOnThenLetsGo() {
        activity.post("""{"component":"wake_lock","event":"acquire"}""")
        // post runs the main looper after the message, so the flag change posted to the UI thread
        // has taken effect before it is read.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        activity.post("""{"component":"wake_lock","event":"release"}""")
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0)
    }

    @Test
    fun bridgeMessageRoundTrips() {
        val message = BridgeMessage("top_bar", "update", JSONObject().put("title", "Hi"))
        val back = BridgeMessage.fromJson(message.toJsonString())!!
        assertEquals(message.component, back.component)
        assertEquals(message.event, back.event)
        assertEquals(message.data.toString(), back.data.toString())
        // A message without data parses with an empty object, not null.
        assertEquals("{}", BridgeMessage.fromJson("""{"component":"a","event":"b"}""")!!.data.toString())
    }
}
