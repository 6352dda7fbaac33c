/*
 * Carries the body of a REGISTER_SENSOR request, mapping each field to its JSON key through
 * SerializedName; manufacturer and model IDs default to the sensor values in AppSettings.
 */
package de.weltalor.umd.layer.model.network.request

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.core.data.local.settings.AppSettings

/**
 * Only accountId and sensorEmbeddedId are public, so callers can read them back; Gson still
 * serializes the private fields because it reads fields by reflection.
 */
class RegisterSensorRequest(
    @SerializedName("accountID")
    val accountId: String,

    @SerializedName("securityToken")
    private val securityToken: String,

    @SerializedName("sensorEmbeddedID")
    val sensorEmbeddedId: String,

    @SerializedName("sensorHardwareVersion")
    private val sensorHardwareVersion: String?,

    @SerializedName("sensorFirmwareVersion")
    private val sensorFirmwareVersion: String?,

    @SerializedName("deviceManufacturerID")
    private val deviceManufacturerId: Int = AppSettings.getInstance().getSensorManufacturerId(),

    @SerializedName("deviceModelID")
    private val deviceModelId: Int = AppSettings.getInstance().getSensorModelId()
) : BaseRequest(RequestType.REGISTER_SENSOR)
