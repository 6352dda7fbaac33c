/*
 * Implementations render themselves as a JSONObject, which may throw JSONException, and react when
 * no answer arrives in time.
 */
package de.weltalor.umd.messaging

import org.json.JSONException
import org.json.JSONObject

/** A message that is sent or stored as JSON. */
interface MessageJsonable {
    @Throws(JSONException::class)
    fun toJson(): JSONObject

    /** Called when no answer came to the message within [timeout] ms. */
    fun onTimeout(timeout: Long)
}
