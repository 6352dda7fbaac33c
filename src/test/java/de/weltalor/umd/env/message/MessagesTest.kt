/*
 * Checks three separate things: push messages, requests and validation patterns. A push message is
 * built from a payload map of strings and from the server's typed JSON, and both must agree and
 * survive their own toJson. Requests serialized with Gson must carry the values stored in
 * app_settings under exactly the expected keys. The validation regexes must accept and reject the
 * sample inputs shown.
 */
package de.weltalor.umd.env.message

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import de.weltalor.umd.layer.model.database.emergency.EventType
import de.weltalor.umd.layer.model.network.request.GetPushMessagesRequest
import de.weltalor.umd.layer.model.network.request.RegisterSensorRequest
import de.weltalor.umd.layer.model.network.request.RegisterSmartphoneRequest
import de.weltalor.umd.layer.model.network.request.SendFunctionTestEmergencyMessageRequest
import de.weltalor.umd.validation.ValidationPatterns
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Push messages, server requests and input validation. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    @Test
    fun pushMessagesFromPayloadAndJsonAgree() {
        // Every value is a string, so the builder has to parse the numbers, the boolean and code
        // 2, which the assertions below require to mean FUNCTION_TEST_RESULT.
        val payload = mapOf("messageCode" to "2", "accountID" to "A1", "reasonCode" to "3", "testSuccessful" to "true", "title" to "T",
            "text" to "x", "version" to "4", "licensePlateNumber" to "M-AB1234", "messageTime" to "1700000000000")
        val fromPayload = PushMessage.Builder(payload).build()
        // The JSON form names the code and uses real numbers and booleans.
        val fromServer = PushMessage.Builder(JSONObject("""{"messageCode": "FUNCTION_TEST_RESULT", "accountID": "A1", "reasonCode": 3,
            "testSuccessful": true, "title": "T", "text": "x", "version": 4, "licensePlateNumber": "M-AB1234", "messageTime": 1700000000000}""")).build()

        // Equal messages from both sources show the builder reduces both inputs to the same
        // values.
        assertEquals(fromPayload, fromServer)
        assertEquals(PushMessageCode.FUNCTION_TEST_RESULT, fromPayload.messageCode)
        // A round trip through toJson and back gives an equal message.
        assertEquals(fromPayload, PushMessage.Builder(fromPayload.toJson()).build())
        // Changing only the text breaks equality, so text is part of equals.
        assertNotEquals(fromPayload, PushMessage.Builder(payload + ("text" to "y")).build())
        // An unknown code maps to UNKNOWN instead of failing, even with every other field absent.
        assertEquals(PushMessageCode.UNKNOWN, PushMessage.Builder(JSONObject("""{"messageCode": 99}""")).build().messageCode)
    }

    @Test
    fun requestsCarryTheStoredSettings() {
        // commit writes synchronously, unlike apply, so the requests built next already see these
        // values.
        ApplicationHolder.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
            .putLong("lastPushMessageTimestamp", 42).putInt("sensorManufacturerId", 5).putInt("smartphoneModelId", 6)
            .putString("pushReference", "ref").commit()
        val gson = Gson()

        // Gson writes the request's fields: requestType is missing as a transient field, and
        // appDeviceID is present though no id was passed.
        val push = JSONObject(gson.toJson(GetPushMessagesRequest("A1", "token")))
        assertEquals(setOf("accountID", "securityToken", "appDeviceID", "lastTimestamp"), push.keys().asSequence().toSet())
        // 42 comes from the stored settings, not from the arguments.
        assertEquals(42L, push.getLong("lastTimestamp"))
        val phone = JSONObject(gson.toJson(RegisterSmartphoneRequest("A1", "code", mobileNumber = "0301234567")))
        // The device id is made once and kept.
        assertEquals(push.getString("appDeviceID"), phone.getString("appDeviceID"))
        // Model id 6 and the push reference come from the settings; the version and model come
        // from the build and the device.
        assertEquals(listOf(6, "ref", "1.0.0", Build.MODEL), listOf(phone.getInt("deviceModelID"), phone.getString("pushReference"),
            phone.getString("appVersion"), phone.getString("smartphoneModel")))
        val sensor = JSONObject(gson.toJson(RegisterSensorRequest("A1", "token", "E1", null, "2.1")))
        // Manufacturer id 5 is again read from the settings.
        assertEquals(5, sensor.getInt("deviceManufacturerID"))
        // Gson leaves out null fields by default, so the key is absent, not null.
        assertFalse(sensor.has("sensorHardwareVersion"))
        val test = JSONObject(gson.toJson(SendFunctionTestEmergencyMessageRequest("A1", "token", false, EventType.FUNCTION_TEST, 1, 2, 49)))
        assertEquals(setOf("accountID", "securityToken", "automaticInvocation", "eventType", "timeOfEventTimestamp", "deviceSentTimestamp",
            "countryCode", "positionList"), test.keys().asSequence().toSet())
        // Gson writes the enum by its name.
        assertEquals("FUNCTION_TEST", test.getString("eventType"))
    }

    @Test
    fun validationPatternsMatchAsTheirCommentsSay() {
        val patterns = ValidationPatterns.instance
        // 254 characters match and 255 do not, so 254 is the longest accepted input.
        assertTrue(patterns.maxLengthRegex.matches("x".repeat(254)))
        assertFalse(patterns.maxLengthRegex.matches("x".repeat(255)))
        // Only uppercase hex digits pass.
        assertTrue(patterns.hexCodeRegex.matches("0A1B2"))
        assertFalse(patterns.hexCodeRegex.matches("0a1b2"))
        assertTrue(patterns.serialCodeRegex.matches("ABCDEFGH"))
        // The same code with a digit last fails.
        assertFalse(patterns.serialCodeRegex.matches("ABCDEFG1"))
        // Both the national 0 form and the +49 form pass; +43 is rejected.
        assertTrue(patterns.nationalPhoneRegex.matches("0301234567"))
        assertTrue(patterns.nationalPhoneRegex.matches("+49301234567"))
        assertFalse(patterns.nationalPhoneRegex.matches("+43301234567"))
        // The prefix found is +49 in the international form and 0 in the national form.
        assertEquals("+49", patterns.countryPrefixRegex.find("+4930123")!!.value)
        assertEquals("0", patterns.countryPrefixRegex.find("0301234")!!.value)
        // An umlaut in the first part passes; M-AB0123 is rejected.
        assertTrue(patterns.licensePlateRegex.matches("MÜ-AB1234"))
        assertFalse(patterns.licensePlateRegex.matches("M-AB0123"))
    }
}
