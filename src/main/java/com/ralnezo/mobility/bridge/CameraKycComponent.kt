/*
 * Opens the system camera for a "scan" bridge event. When the host activity forwards the activity
 * result, it sends the photo back to the page as a Base64 JPEG inside a "result" event. The web
 * view is remembered between these two steps, so onActivityResult responds only after a scan has
 * been requested. The host must forward its results here, or the page gets no reply.
 */
package com.ralnezo.mobility.bridge

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebView

import java.io.ByteArrayOutputStream

import org.json.JSONObject

class CameraKycComponent(private val activity: Activity) : BridgeComponent {
    override val name = "camera_kyc"

    /**
     * Set by handle and never cleared, so later results with this request code go to the last view
     * that asked.
     */
    private var targetWebView: WebView? = null

    companion object {
        /**
         * The host passes its onActivityResult arguments through, and this code tells this request
         * apart from others.
         */
        const val REQUEST_IMAGE_CAPTURE = 2001
    }

    override fun handle(message: BridgeMessage, webView: WebView) {
        if (message.event != "scan") return

        targetWebView = webView
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no app can handle the capture intent, the page gets an error reply straight away.
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
        } else {
            val errorData = JSONObject().apply {
                put("error", "No camera application available")
            }
            reply("result", errorData, webView)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && targetWebView != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // With no output file set on the intent, the "data" extra holds only a small
                // thumbnail bitmap.
                val imageBitmap = data.extras?.get("data") as? Bitmap
                // When no bitmap is present, no reply is sent.
                if (imageBitmap != null) {
                    // Convert to Base64 string to pass back to the DOM
                    val outputStream = ByteArrayOutputStream()
                    // JPEG quality is 85 on a scale of 0 to 100. NO_WRAP keeps the Base64 text on
                    // one line so it fits inside the JSON string.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
                    val imageBytes = outputStream.toByteArray()
                    val base64Data = Base64.encodeToString(imageBytes, Base64.NO_WRAP)

                    val resultData = JSONObject().apply {
                        put("success", true)
                        put("base64", base64Data)
                        put("mimeType", "image/jpeg")
                    }
                    reply("result", resultData, targetWebView!!)
                }
            } else {
                val cancelData = JSONObject().apply {
                    put("error", "User cancelled document capture")
                }
                reply("result", cancelData, targetWebView!!)
            }
        }
    }
}
