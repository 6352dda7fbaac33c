/*
 * Reads the app's settings from the private shared preferences and reports device facts from Build
 * and the package's version name. getInstance builds a new wrapper on every call, but all wrappers
 * share the same stored values. Only getAppDeviceId writes: on its first call it stores a random
 * UUID, and later calls return that same one.
 */
package de.weltalor.umd.core.data.local.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import java.util.UUID

/**
 * The app's settings: stored values from the shared preferences "app_settings", with 0 or "" where
 * none is stored, and the device's own values from [Build].
 */
class AppSettings private constructor(private val preferences: SharedPreferences) {

    /** The id of this app installation, made on first use and kept. */
    fun getAppDeviceId(): String = preferences.getString(APP_DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(APP_DEVICE_ID, it).apply() }

    fun getLastPushMessageTimestamp(): Long = preferences.getLong("lastPushMessageTimestamp", 0L)

    fun getSensorManufacturerId(): Int = preferences.getInt("sensorManufacturerId", 0)

    fun getSensorModelId(): Int = preferences.getInt("sensorModelId", 0)

    fun getSmartphoneManufacturerId(): Int = preferences.getInt("smartphoneManufacturerId", 0)

    fun getSmartphoneModelId(): Int = preferences.getInt("smartphoneModelId", 0)

    fun getAppInsuranceId(): Int = preferences.getInt("appInsuranceId", 0)

    fun getPushReference(): String = preferences.getString("pushReference", null).orEmpty()

    fun getSmartphoneManufacturer(): String = Build.MANUFACTURER

    fun getSmartphoneModel(): String = Build.MODEL

    fun getOsVersion(): String = Build.VERSION.RELEASE

    /**
     * Needs ApplicationHolder.onCreate to have set versionName; before that, reading the lateinit
     * throws.
     */
    fun getAppVersion(): String = ApplicationHolder.getInstance().versionName

    companion object {
        private const val APP_DEVICE_ID = "appDeviceId"

        @JvmStatic
        fun getInstance(): AppSettings =
            AppSettings(ApplicationHolder.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE))
    }
}
