// Stand-in for the Fenlario framework's entry point, which no registry serves: it loads the path
// configuration from the app's assets and overrides it with the remote one when that answers.
package dev.fenlario.core.config

import android.content.Context
import dev.fenlario.core.turbo.config.PathConfiguration
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

object Fenlario {
    private val client = OkHttpClient()

    @Volatile
    private var pathConfiguration: JSONObject? = null

    /**
     * Reads the bundled configuration now, then fetches the remote one off the main thread. A JSON
     * answer replaces the bundled configuration; a failed fetch keeps it.
     */
    fun loadPathConfiguration(context: Context, location: PathConfiguration.Location) {
        pathConfiguration = context.assets.open(location.assetFilePath).bufferedReader().use {
            JSONObject(it.readText())
        }
        val request = Request.Builder().url(location.remoteFileUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = Unit

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!it.isSuccessful) return
                    try {
                        pathConfiguration = JSONObject(it.body!!.string())
                    } catch (e: JSONException) {
                        // Not a configuration: the bundled one stays.
                    }
                }
            }
        })
    }
}
