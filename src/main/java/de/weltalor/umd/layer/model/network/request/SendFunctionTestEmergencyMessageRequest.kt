/*
 * Holds the body of a SEND_FUNCTION_TEST_EMERGENCY_MESSAGE request; unlike the other requests, no
 * value is taken from AppSettings, and Gson writes each field under its SerializedName key.
 */
package de.weltalor.umd.layer.model.network.request

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.database.emergency.EventType
import de.weltalor.umd.layer.model.phone.PhoneNetworkClass

/**
 * The seven leading parameters have no defaults and must be given; sensorData, sequenceNumber,
 * networkClass and networkProperties default to null and positionList to an empty array.
 */
class SendFunctionTestEmergencyMessageRequest(
    @SerializedName("accountID")
    private val accountId: String,

    @SerializedName("securityToken")
    private val securityToken: String,

    @SerializedName("automaticInvocation")
    private val automaticInvocation: Boolean,

    @SerializedName("eventType")
    private val eventType: EventType,

    @SerializedName("timeOfEventTimestamp")
    private val timeOfEventTimestamp: Long,

    @SerializedName("deviceSentTimestamp")
    private val deviceSentTimestamp: Long,

    @SerializedName("countryCode")
    private val countryCode: Byte,

    @SerializedName("sensorData")
    private val sensorData: Short? = null,

    @SerializedName("sequenceNumber")
    private val sequenceNumber: Int? = null,

    @SerializedName("networkClass")
    private val networkClass: PhoneNetworkClass? = null,

    @SerializedName("networkProperties")
    private val networkProperties: String? = null,

    @SerializedName("positionList")
    private val positionList: Array<Unit> = emptyArray()
) : BaseRequest(RequestType.SEND_FUNCTION_TEST_EMERGENCY_MESSAGE)
