/*
 * Describes the body of a GET_PUSH_MESSAGES request, with Gson's SerializedName setting each JSON
 * key; the device ID and last timestamp default to AppSettings values read when the object is
 * constructed.
 */
package de.weltalor.umd.layer.model.network.request

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.core.data.local.settings.AppSettings

class GetPushMessagesRequest(
    @SerializedName("accountID")
    private val accountId: String,

    @SerializedName("securityToken")
    private val securityToken: String,

    @SerializedName("appDeviceID")
    private val appDeviceId: String = AppSettings.getInstance().getAppDeviceId(),

    @SerializedName("lastTimestamp")
    private val lastTimestamp: Long = AppSettings.getInstance().getLastPushMessageTimestamp()
) : BaseRequest(RequestType.GET_PUSH_MESSAGES)
