/*
 * Builds the body of a REGISTER_SMARTPHONE request. The caller supplies the account ID, activation
 * code and mobile number, while device, OS, app, insurance and push data default to AppSettings
 * values read once when the object is created. Unlike RegisterSensorRequest, the manufacturer and
 * model IDs come from the smartphone settings.
 */
package de.weltalor.umd.layer.model.network.request

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.core.data.local.settings.AppSettings

/**
 * Because mobileNumber follows defaulted parameters, a caller that keeps those defaults must pass
 * it as a named argument; both terms flags are true unless the caller passes false.
 */
class RegisterSmartphoneRequest(

    @SerializedName("accountID")
    private val accountId: String,

    @SerializedName("activationCode")
    private val activationCode: String,

    @SerializedName("deviceManufacturerID")
    private val deviceManufacturerId: Int = AppSettings.getInstance().getSmartphoneManufacturerId(),

    @SerializedName("deviceModelID")
    private val deviceModelId: Int = AppSettings.getInstance().getSmartphoneModelId(),

    @SerializedName("smartphoneManufacturer")
    private val smartphoneManufacturer: String = AppSettings.getInstance().getSmartphoneManufacturer(),

    @SerializedName("smartphoneModel")
    private val smartphoneModel: String = AppSettings.getInstance().getSmartphoneModel(),

    @SerializedName("mobileNumber")
    private val mobileNumber: String,

    @SerializedName("appDeviceID")
    private val appDeviceId: String = AppSettings.getInstance().getAppDeviceId(),

    @SerializedName("osVersion")
    private val osVersion: String = AppSettings.getInstance().getOsVersion(),

    @SerializedName("appVersion")
    private val appVersion: String = AppSettings.getInstance().getAppVersion(),

    @SerializedName("appInsuranceID")
    private val appInsuranceId: Int = AppSettings.getInstance().getAppInsuranceId(),

    @SerializedName("pushReference")
    private val pushReference: String = AppSettings.getInstance().getPushReference(),

    @SerializedName("areUseTermsAcceptedByUser")
    private val areUseTermsAcceptedByUser: Boolean = true,

    @SerializedName("areDataSecurityTermsAcceptedByUser")
    private val areDataSecurityTermsAcceptedByUser: Boolean = true
) : BaseRequest(RequestType.REGISTER_SMARTPHONE)
