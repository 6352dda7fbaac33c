/*
 * Opens the system state screen for a seeded account that has a linked sensor. It checks the
 * headers built from the app version and the sensor's firmware and serial, then how a row follows
 * the published environment events. Last it checks where the version info row leads, first without
 * and then with a store app that handles market links.
 */
package de.weltalor.umd.layer.app.ui.overview

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import de.weltalor.umd.R
import de.weltalor.umd.data.db.AppDatabase
import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import de.weltalor.umd.sensoraction.dao.SensorAction
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.statehandler.EnvironmentStateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SystemStateActivityTest {
    private val app = ApplicationHolder.getInstance()

    @Test
    fun showsTheStatesAndOpensThePlayStore() {
        val db = AppDatabase.get(app)
        db.openHelper.writableDatabase.execSQL("INSERT INTO Account VALUES (1, 7, 'Anna', 1)")
        db.openHelper.writableDatabase.execSQL("INSERT INTO Sensor VALUES (3, '00:11:22:33:44:55', 'ABCDEFGH', '2.1')")
        // The linked sensor is what fills the firmware header.
        db.sensorActionDao().insert(SensorAction(1, 3))

        val activity = Robolectric.buildActivity(SystemStateActivity::class.java).setup().get()
        // The !! makes a missing view fail the test at once.
        fun view(id: Int) = activity.findViewById<TextView>(id)!!
        fun text(id: Int) = view(id).text.toString()
        val bluetooth = view(R.id.system_validation_bluetooth_context)

        assertEquals("App version 1.0.0", text(R.id.system_validation_app_version_header))
        assertEquals("Sensor firmware 2.1, serial number ABCDEFGH", text(R.id.system_validation_firmware_version_header))
        // Airplane mode is not off: every row is greyed with its "impossible" text.
        assertFalse(bluetooth.isEnabled)
        assertEquals(app.getString(R.string.system_validation_bluetooth_impossible), bluetooth.text.toString())
        assertEquals(app.getString(R.string.system_validation_sim_impossible), text(R.id.system_validation_sim_context))

        EnvironmentStateHandler.getInstance().publishEvents(app, EnvironmentStateEvent.AIRPLANE_MODE_DISABLED, EnvironmentStateEvent.BLUETOOTH_ENABLED)
        // Events reach registered Handlers as queued messages, so the main looper has to run
        // before the views change.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(bluetooth.isEnabled)
        assertEquals("Bluetooth is on", bluetooth.text.toString())
        assertEquals(0, bluetooth.tag)

        // Without the Play Store app the app's page on the store's website opens, with it the store app itself.
        val info = view(R.id.system_validation_app_version_info)
        // No activity resolves the market link yet, so the click opens the web address instead.
        info.performClick()
        // nextStartedActivity takes the intent that the click started.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=de.weltalor.umd"), shadowOf(activity).nextStartedActivity.data)
        val store = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                name = "StoreActivity"
                applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
            }
        }
        // Registers a store activity for exactly this market intent, so the next click resolves to
        // it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.weltalor.umd")), store)
        info.performClick()
        // Now the intent names the store app's component instead of a web address.
        assertEquals(ComponentName("com.android.vending", "StoreActivity"), shadowOf(activity).nextStartedActivity.component)
    }
}
