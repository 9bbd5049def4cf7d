/*
 * Answers an "authenticate" bridge event with a system prompt that accepts a strong biometric or
 * the device PIN, pattern or password. The outcome goes back to the page as a "result" event
 * carrying a success flag, plus an error text on failure. If the device cannot authenticate at
 * all, it replies at once and no prompt is shown.
 */
package com.ralnezo.mobility.bridge

import android.webkit.WebView

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import org.json.JSONObject

class BiometricsComponent(private val activity: FragmentActivity) : BridgeComponent {
    override val name = "biometrics"

    override fun handle(message: BridgeMessage, webView: WebView) {
        if (message.event != "authenticate") return

        // The page's "prompt" text becomes the subtitle, while the title stays fixed.
        val promptTitle = message.data.optString("prompt", "Verify your identity")
        val biometricManager = BiometricManager.from(activity)

        val canAuth = biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
        )
        
        // Any status other than success, such as missing hardware or no enrolled credential, ends
        // here with success false.
        if (canAuth != BiometricManager.BIOMETRIC_SUCCESS) {
            val errorData = JSONObject().apply {
                put("success", false)
                put("error", "Biometric authentication unavailable or not configured")
            }
            reply("result", errorData, webView)
            return
        }

        val executor = ContextCompat.getMainExecutor(activity)
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Northwind Authentication")
            .setSubtitle(promptTitle)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()

        // onAuthenticationFailed is not overridden. A single unrecognized attempt therefore sends
        // nothing while the prompt stays open, and only success or a terminal error produces a
        // reply.
        val biometricPrompt = BiometricPrompt(activity, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                val successData = JSONObject().apply {
                    put("success", true)
                }
                reply("result", successData, webView)
            }

            // A cancel by the user also arrives here, so the page receives success false with the
            // system's error message.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                val failData = JSONObject().apply {
                    put("success", false)
                    put("error", errString.toString())
                }
                reply("result", failData, webView)
            }
        })

        // Posted to the UI thread because the prompt attaches itself to the activity's fragments.
        activity.runOnUiThread {
            biometricPrompt.authenticate(promptInfo)
        }
    }
}
