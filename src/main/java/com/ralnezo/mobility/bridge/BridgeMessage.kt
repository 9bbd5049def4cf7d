/*
 * Parses and serializes the component, event and data message shape exchanged with the page.
 */
package com.ralnezo.mobility.bridge

import org.json.JSONObject

data class BridgeMessage(
    val component: String,
    val event: String,
    val data: JSONObject
) {
    companion object {
        fun fromJson(jsonString: String): BridgeMessage? {
            return try {
                val json = JSONObject(jsonString)
                // A missing component or event, or malformed JSON, throws and the method returns
                // null. A data field that is missing or is not an object becomes an empty object.
                val component = json.getString("component")
                val event = json.getString("event")
                val data = json.optJSONObject("data") ?: JSONObject()
                BridgeMessage(component, event, data)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun toJsonString(): String {
        val json = JSONObject()
        json.put("component", component)
        json.put("event", event)
        json.put("data", data)
        return json.toString()
    }
}
