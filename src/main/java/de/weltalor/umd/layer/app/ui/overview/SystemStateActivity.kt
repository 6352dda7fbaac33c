/*
 * Shows the system validation screen: environment state messages select a validation test by
 * string key, and the test is reset and rerun through TestManager. Every test run started here
 * passes through one fair lock. Two headers show the app version and the sensor firmware and
 * serial number. The validation rows are greyed out with a reason text whenever the first error
 * test has not passed. onCreate must assign both header views before updateVersionHeaders runs,
 * and the overlay registered there for environment events is unregistered again in onDestroy.
 */
package de.weltalor.umd.layer.app.ui.overview

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.weltalor.umd.R
import de.weltalor.umd.activity.common.StatusListener
import de.weltalor.umd.activity.common.StatusOverlay
import de.weltalor.umd.activity.common.TestManager
import de.weltalor.umd.activity.common.ViewUtils
import de.weltalor.umd.activity.systemvalidation.ISystemTest
import de.weltalor.umd.activity.systemvalidation.SystemTestListener
import de.weltalor.umd.activity.systemvalidation.SystemValidationTest
import de.weltalor.umd.data.db.DatabaseQueries
import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.statehandler.EnvironmentStateData
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.statehandler.EnvironmentStateHandler
import de.weltalor.umd.util.Logger
import java.util.concurrent.locks.ReentrantLock

class SystemStateActivity : AbstractActivity(), SystemTestListener, View.OnClickListener, StatusListener {

    /**
     * This activity's own overlay: onCreate creates and registers it, and onDestroy unregisters it.
     */
    private var statusOverlay: StatusOverlay? = null

    /**
     * Holds the test maps (tests, activeTests and versionTests) keyed by string; onCreate
     * registers this activity with it as a listener.
     */
    private val testManager = TestManager()

    /**
     * A fair lock grants access in waiting order, so test runs requested from the update callback
     * and from state messages queue up instead of overtaking each other.
     */
    private val testLock = ReentrantLock(true)

    /**
     * Both header views are assigned in onCreate; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAppVersionHeader: TextView

    private lateinit var mFirmwareVersionHeader: TextView

    /**
     * The lock is held for the whole run, so two runs started through this method never overlap;
     * the finally block releases it even when runTest throws.
     */
    private fun runTestLocked(test: ISystemTest, priority: Int) {
        testLock.lock()
        try {
            testManager.runTest(test)
        } finally {
            testLock.unlock()
        }
    }

    /**
     * Applies one flag to all nine rows. With false, each row is greyed and its text replaced by
     * that row's reason. With true, only the enabled state and colour are restored; text, tag and
     * icon from an earlier false call remain.
     */
    private fun updateTestAvailability(state: Boolean) {
        setTestRowState(R.id.system_validation_foreign_country_context, state, resources.getString(R.string.system_validation_foreign_country_test_impossible))
        setTestRowState(R.id.system_validation_account_state_context, state, resources.getString(R.string.system_validation_account_state_validation_impossible))
        setTestRowState(R.id.system_validation_phone_number_verified_context, state, resources.getString(R.string.system_validation_phone_number_validation_impossible))
        setTestRowState(R.id.system_validation_bluetooth_context, state, resources.getString(R.string.system_validation_bluetooth_impossible))
        setTestRowState(R.id.system_validation_sensor_connection_context, state, resources.getString(R.string.system_validation_sensor_impossible))
        setTestRowState(R.id.system_validation_location_context, state, resources.getString(R.string.system_validation_location_service_impossible))
        setTestRowState(R.id.system_validation_location_access_context, state, resources.getString(R.string.system_validation_google_location_access_impossible))
        setTestRowState(R.id.system_validation_sim_context, state, resources.getString(R.string.system_validation_sim_impossible))
        setTestRowState(R.id.system_validation_mobiledata_context, state, resources.getString(R.string.system_validation_mobile_data_impossible))
    }

    /**
     * A null or unknown key, or an inactive manager, makes this a no-op. reset() runs before the
     * isRunnable check, so a test that is not runnable ends up reset but not run.
     */
    private fun runTestByKey(key: String?) {
        if (testManager.tests.containsKey(key) && testManager.isActive()) {
            val systemTest = testManager.tests[key] as SystemValidationTest?
            if (systemTest != null) {
                systemTest.reset()
                if (systemTest.isRunnable) {
                    this.runTestLocked(systemTest, 0)
                }
            }
        }
    }

    /**
     * Only the first error test decides: if errorTests[0].isPassed is false, every row is
     * disabled. A null or empty list enables all rows.
     */
    private fun refreshErrorState() {
        val errorTests = testManager.getErrorTests()
        if (errorTests != null && errorTests.size > 0) {
            updateTestAvailability((errorTests[0] as SystemValidationTest).isPassed)
        } else {
            updateTestAvailability(true)
        }
    }

    /**
     * Looks in activeTests rather than tests, and only resets, never reruns. Availability is
     * recomputed whether or not the key was found.
     */
    private fun stopAirplaneTest(airplaneMode: String) {
        if (testManager.activeTests.containsKey(airplaneMode)) {
            val test = (testManager.activeTests[airplaneMode] as SystemValidationTest?)
            if (test != null) {
                test.reset()
            }
        }
        this.refreshErrorState()
    }

    private fun openPlayStore() {
        val packageName = this.packageName
        val fromScheme = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        val packageManager = this.packageManager
        var storeOpened = false
        val intentActivities = packageManager.queryIntentActivities(fromScheme, 0)
        if (intentActivities != null) {
            for (i in intentActivities.indices) {
                // Once a start succeeds, the remaining entries are skipped; a failed start leaves
                // the flag false, so the next candidate is tried.
                if (!storeOpened) {
                    val resolveInfo = intentActivities[i]
                    var activityInfo: ActivityInfo? = null
                    if (resolveInfo != null) {
                        activityInfo = resolveInfo.activityInfo
                    }
                    try {
                        // Only the Google Play Store package is accepted, and pinning its
                        // component keeps any other market handler from opening. An exception from
                        // startActivity is logged, not rethrown.
                        if (activityInfo != null && activityInfo.applicationInfo.packageName == "com.android.vending") {
                            fromScheme.component = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                            fromScheme.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(fromScheme)
                            storeOpened = true
                        }
                    } catch (ex: Exception) {
                        Logger.info("SystemStateActivity", ex.message)
                    }

                }
            }
        }

        // Reached when no Play Store activity resolved or none could be started; the app's page on
        // the store's website is opened instead.
        if (!storeOpened) {
            // The https form can be handled by a browser; if this start fails too, the error is
            // only logged.
            val fromSchemeStore = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            try {
                fromSchemeStore.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(fromSchemeStore)
            } catch (ex2: Exception) {
                Logger.error("SystemStateActivity", ex2.message, ex2)
            }
        }
    }

    /**
     * Works like stopAirplaneTest but on versionTests, and refreshes the headers instead of row
     * availability.
     */
    private fun stopAppVersionTest(versionTest: String?) {
        if (testManager.versionTests.containsKey(versionTest)) {
            val systemTest = (testManager.versionTests[versionTest] as SystemValidationTest?)
            if (systemTest != null) {
                systemTest.reset()
            }
        }
        updateVersionHeaders()
    }

    private fun updateVersionHeaders() {
        // The version name is inserted into the header's format string.
        val appVersionName = ApplicationHolder.getInstance().versionName
        mAppVersionHeader.text = String.format(
                this.getString(R.string.system_validation_app_version_header),
                appVersionName)

        // The sensor lookup needs the loaded account; with no account, the "no sensor" header is
        // shown.
        val account = DatabaseQueries.loadAccountInfo(applicationContext)
        if (account != null) {
            val sensorInfo = DatabaseQueries.loadSensorInfo(applicationContext, account)
            // Firmware version and serial number must both be present; if either is null, the "no
            // sensor" text is used, as for a missing sensor record.
            if (sensorInfo != null && sensorInfo.getFirmwareVersion() != null && sensorInfo.getSerialNumber() != null) {
                val sensorNumber = sensorInfo.serialNumber
                val firmwareVersion = sensorInfo.firmwareVersion
                mFirmwareVersionHeader.text = String.format(
                        this.getString(R.string.system_validation_firmware_version_header),
                        firmwareVersion,
                        sensorNumber)
            } else {
                mFirmwareVersionHeader.text = this.getString(R.string.system_validation_no_sensor_found_header)
            }
        } else {
            mFirmwareVersionHeader.text = this.getString(R.string.system_validation_no_sensor_found_header)
        }

    }

    /**
     * A true state enables the row and uses the primary colour; a false state disables it and sets
     * hint colour, reason text and cancel icon.
     */
    private fun setTestRowState(id: Int, state: Boolean, text: String) {
        // Throws if the id does not resolve to a view or the view is not a TextView.
        val view = findViewById<View>(id) as TextView
        view.isEnabled = state
        if (state) {
            view.setTextColor(ContextCompat.getColor(applicationContext, R.color.primary_text_color))
        } else {
            view.setTextColor(ContextCompat.getColor(applicationContext, R.color.hint_text_color))
            view.text = text
            // The tag holds the same drawable id as the compound icon set on the next line.
            view.tag = R.drawable.ic_action_cancel
            ViewUtils.setCompoundIcon(view, R.drawable.ic_action_cancel, 0, 0, 0)
        }
    }

    /**
     * Reruns the reported test under testLock.
     */
    override fun onSystemTestUpdated(systemTest: ISystemTest) {
        runTestLocked(systemTest, 0)
    }

    /**
     * Handles only EnvironmentStateData messages carrying an event, and none once the activity is
     * finishing. Every handled event first reruns VerifyAdditionalContent, then the event's own
     * action. For example, BLUETOOTH_DISABLED runs VerifyAdditionalContent, then
     * TestBlueToothSystem. Any exception is logged as a warning and swallowed.
     */
    override fun handleStateMessage(rootView: View, message: Message) {
        val obj = message.obj
        if (obj != null && obj is EnvironmentStateData) {
            try {
                if (obj.event != null && !isFinishing) {
                    this.runTestByKey("VerifyAdditionalContent")

                    val event = obj.event

                    if (event != null) {
                        when (event) {
                            EnvironmentStateEvent.NATIONAL_POSITION,
                            EnvironmentStateEvent.INTERNATIONAL_POSITION ->
                                this.runTestByKey("TestForeignCountryDetection")
                            // Both airplane events only reset the active airplane test and
                            // recompute row availability.
                            EnvironmentStateEvent.AIRPLANE_MODE_ENABLED,
                            EnvironmentStateEvent.AIRPLANE_MODE_DISABLED ->
                                this.stopAirplaneTest("TestAirplaneModeSystem")
                            EnvironmentStateEvent.SIM_VALID,
                            EnvironmentStateEvent.SIM_INVALID,
                            EnvironmentStateEvent.TELEPHONE_NETWORK_AVAILABLE,
                            EnvironmentStateEvent.TELEPHONE_NETWORK_NOT_AVAILABLE ->
                                this.runTestByKey("TestSimCardState")
                            EnvironmentStateEvent.DATA_CONNECTION_ACTIVE,
                            EnvironmentStateEvent.DATA_CONNECTION_INACTIVE ->
                                this.runTestByKey("TestMobileNetwork")
                            EnvironmentStateEvent.BLUETOOTH_ENABLED,
                            EnvironmentStateEvent.BLUETOOTH_DISABLED ->
                                this.runTestByKey("TestBlueToothSystem")
                            // The headers are refreshed before the rerun so the newly connected
                            // sensor's firmware and serial number appear; a disconnect leaves the
                            // headers unchanged.
                            EnvironmentStateEvent.SENSOR_CONNECTED -> {
                                this.updateVersionHeaders()
                                this.runTestByKey("TestBlueToothSensorConnection")
                            }
                            EnvironmentStateEvent.SENSOR_DISCONNECTED ->
                                this.runTestByKey("TestBlueToothSensorConnection")
                            EnvironmentStateEvent.GPS_LOCATION_ENABLED,
                            EnvironmentStateEvent.GPS_LOCATION_DISABLED,
                            EnvironmentStateEvent.WLAN_LOCATION_ENABLED,
                            EnvironmentStateEvent.WLAN_LOCATION_DISABLED ->
                                this.runTestByKey("TestLocationSystem")
                            EnvironmentStateEvent.CURRENT_USER_IS_ACTIVE,
                            EnvironmentStateEvent.CURRENT_USER_IS_INACTIVE ->
                                this.runTestByKey("TestAccountState")
                            EnvironmentStateEvent.PHONE_NUMBER_VALIDATED,
                            EnvironmentStateEvent.PHONE_NUMBER_NOT_VALIDATED ->
                                this.runTestByKey("TestPhoneNumberVerified")
                            // Both update events only reset the version test and refresh the
                            // headers.
                            EnvironmentStateEvent.APP_UPDATE_IS_REQUIRED,
                            EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED ->
                                this.stopAppVersionTest("TestAppVersion")
                            else -> {
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                Logger.warn("SystemStateActivity", ex.message)
            }
        }
    }

    /**
     * Recomputes row availability and both header texts.
     */
    override fun refreshAllStatus() {
        refreshErrorState()
        updateVersionHeaders()
    }

    /**
     * Only the app version info view opens the store; clicks on any other view, or a null view,
     * are ignored.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.system_validation_app_version_info) {
            openPlayStore()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.system_state_activity)

        this.initActionBar(true)

        mAppVersionHeader = findViewById<View>(R.id.system_validation_app_version_header) as TextView
        mFirmwareVersionHeader = findViewById<View>(R.id.system_validation_firmware_version_header) as TextView

        // After this call, test updates arrive through onSystemTestUpdated.
        testManager.register(this)

        // The current statusOverlay, null on a fresh create, is passed in along with the content
        // root view.
        val createdOverlay = StatusOverlay.create(
                this,
                findViewById(android.R.id.content),
                statusOverlay)

        createdOverlay.setAnimated(true)

        // Stored so that onDestroy can unregister the same instance.
        statusOverlay = createdOverlay

        // The overlay, not the activity, is registered for all UI environment states; onDestroy
        // unregisters it again.
        EnvironmentStateHandler.getInstance().register(
                statusOverlay,
                *EnvironmentStateEvent.ALL_UI_ENVIRONMENT_STATES)
    }

    /**
     * Unregisters the overlay from the environment state handler after the superclass teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        EnvironmentStateHandler.getInstance().unregister(statusOverlay)
    }

}
