/*
 * Owns the validation tests of the state screen and runs them against whichever screen registered.
 * Each entry in tests has its own row id and texts, while the version test and the airplane mode
 * test carry only a state event. activeTests joins all of them into one map, and register walks it
 * to have the new listener update each test once. runTest later runs a single test against that
 * listener when it is an Activity.
 */
package de.weltalor.umd.activity.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import de.weltalor.umd.R
import de.weltalor.umd.activity.systemvalidation.ISystemTest
import de.weltalor.umd.activity.systemvalidation.SystemTestListener
import de.weltalor.umd.activity.systemvalidation.SystemValidationTest
import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import de.weltalor.umd.statehandler.EnvironmentStateEvent

/**
 * The tests of the system state screen under the keys the screen knows them by: [tests] with a
 * row each, the version test and the error test, which decides whether the rows can be tested.
 */
class TestManager {
    /**
     * Null until register is called; isActive reports whether a screen has registered.
     */
    private var listener: SystemTestListener? = null

    /**
     * The same instance appears both in getErrorTests and in activeTests, so running it through
     * either path runs the one test.
     */
    private val airplaneModeTest = SystemValidationTest(EnvironmentStateEvent.AIRPLANE_MODE_DISABLED)

    val tests: Map<String, ISystemTest> = mapOf(
        "TestForeignCountryDetection" to SystemValidationTest(EnvironmentStateEvent.NATIONAL_POSITION, R.id.system_validation_foreign_country_context,
            R.string.system_validation_foreign_country_passed, R.string.system_validation_foreign_country_failed),
        "TestAccountState" to SystemValidationTest(EnvironmentStateEvent.CURRENT_USER_IS_ACTIVE, R.id.system_validation_account_state_context,
            R.string.system_validation_account_state_passed, R.string.system_validation_account_state_failed),
        "TestPhoneNumberVerified" to SystemValidationTest(EnvironmentStateEvent.PHONE_NUMBER_VALIDATED, R.id.system_validation_phone_number_verified_context,
            R.string.system_validation_phone_number_passed, R.string.system_validation_phone_number_failed),
        "TestBlueToothSystem" to SystemValidationTest(EnvironmentStateEvent.BLUETOOTH_ENABLED, R.id.system_validation_bluetooth_context,
            R.string.system_validation_bluetooth_passed, R.string.system_validation_bluetooth_failed),
        "TestBlueToothSensorConnection" to SystemValidationTest(EnvironmentStateEvent.SENSOR_CONNECTED, R.id.system_validation_sensor_connection_context,
            R.string.system_validation_sensor_passed, R.string.system_validation_sensor_failed),
        "TestLocationSystem" to SystemValidationTest(EnvironmentStateEvent.GPS_LOCATION_ENABLED, R.id.system_validation_location_context,
            R.string.system_validation_location_service_passed, R.string.system_validation_location_service_failed),
        "VerifyAdditionalContent" to object : SystemValidationTest(null, R.id.system_validation_location_access_context,
            R.string.system_validation_location_access_passed, R.string.system_validation_location_access_failed) {
            // This test has no state event. It passes only while the app holds fine location
            // permission, which is checked on every read.
            override val isPassed: Boolean
                get() = ApplicationHolder.getInstance().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        },
        "TestSimCardState" to SystemValidationTest(EnvironmentStateEvent.SIM_VALID, R.id.system_validation_sim_context,
            R.string.system_validation_sim_passed, R.string.system_validation_sim_failed),
        "TestMobileNetwork" to SystemValidationTest(EnvironmentStateEvent.DATA_CONNECTION_ACTIVE, R.id.system_validation_mobiledata_context,
            R.string.system_validation_mobile_data_passed, R.string.system_validation_mobile_data_failed)
    )

    val versionTests: Map<String, ISystemTest> = mapOf("TestAppVersion" to SystemValidationTest(EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED))

    /**
     * The keys are all distinct, so the map holds eleven tests: the nine rows, the version test
     * and the airplane mode test. They keep the order in which they are written here.
     */
    val activeTests: Map<String, ISystemTest> = tests + versionTests + ("TestAirplaneModeSystem" to airplaneModeTest)

    /**
     * A one-element list holding the same instance as airplaneModeTest.
     */
    fun getErrorTests(): List<ISystemTest> = listOf(airplaneModeTest)

    fun isActive(): Boolean = listener != null

    /** Registers the screen that shows the tests, and has it run each of them once. */
    fun register(listener: SystemTestListener) {
        this.listener = listener
        // Each active test goes to the listener once, in activeTests order, so a newly registered
        // screen starts with every test updated.
        activeTests.values.forEach(listener::onSystemTestUpdated)
    }

    /**
     * Uses the registered listener as the test's Activity. If there is no listener, or the
     * listener is not an Activity, the test is not run and keeps its previous result.
     */
    fun runTest(test: ISystemTest) {
        (listener as? Activity)?.let(test::run)
    }
}
