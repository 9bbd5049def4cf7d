/*
 * Drives one run of the app under Robolectric. It picks the launcher intent or a browsable link,
 * lets the manifest choose the activity, and starts it. It then advances the main looper,
 * optionally posts one bridge message, and prints the state a user would see.
 */
package com.ralnezo.mobility

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app on its host, Robolectric, as a phone's launcher would, and prints what the screen
 * holds. Run by name, not by the plain test command:
 * `mvn -q test -Dtest=AppLauncher [-Dapp.url=<link>] [-Dapp.bridge=<JSON message>]`.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val link = System.getProperty("app.url").orEmpty()
        // An empty or absent app.url starts the app as from the home screen; any other value
        // arrives as a browsable VIEW intent, as a tapped link would.
        val intent = if (link.isEmpty()) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        }
        // The manifest's intent filters decide the activity, and the `!!` ends the run when none
        // accepts the link.
        val target = context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        val activity = Robolectric.buildActivity(
            Class.forName(target).asSubclass(Activity::class.java), intent
        ).setup().get() as MainActivity
        // Advancing the main looper by 2.5 seconds runs delayed work such as the splash fade
        // before anything is printed.
        idle(2500)
        val message = System.getProperty("app.bridge").orEmpty()
        val reply = if (message.isEmpty()) null else activity.post(message)

        println("Loaded URL:    ${activity.loadedUrl()}")
        println("Action bar:    ${activity.supportActionBar?.title}")
        println("Tab bar shown: ${activity.visible(R.id.bottom_navigation)}")
        println("Error overlay: ${activity.visible(R.id.error_overlay)}")
        println("Splash shown:  ${activity.visible(R.id.splash_overlay)}")
        reply?.let { println("Reply script:  $it") }
    }
}
