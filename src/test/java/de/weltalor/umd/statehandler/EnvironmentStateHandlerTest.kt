/*
 * Robolectric tests for EnvironmentStateHandler. Published events are folded into a Long state
 * that the events themselves read and change. Each event is passed on to the java.util.Observer
 * listeners and Handlers registered for it. Observers receive it at once, while Handlers receive
 * it only when the main looper runs.
 */
package de.weltalor.umd.statehandler

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import de.weltalor.umd.statehandler.EnvironmentStateEvent.AIRPLANE_MODE_DISABLED
import de.weltalor.umd.statehandler.EnvironmentStateEvent.BLUETOOTH_DISABLED
import de.weltalor.umd.statehandler.EnvironmentStateEvent.BLUETOOTH_ENABLED
import de.weltalor.umd.statehandler.EnvironmentStateEvent.SENSOR_ADD_TO_COMPAT_LIST
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Observer

@RunWith(RobolectricTestRunner::class)
class EnvironmentStateHandlerTest {
    @Test
    fun publishesTheStateToObserversAndHandlers() {
        val app = ApplicationHolder.getInstance()
        val states = EnvironmentStateHandler()
        val observed = mutableListOf<Message>()
        // This observer subscribes only to BLUETOOTH_DISABLED and SENSOR_ADD_TO_COMPAT_LIST, so
        // the BLUETOOTH_ENABLED and AIRPLANE_MODE_DISABLED events published below must not reach
        // it. Each argument it gets is a Message whose obj is an EnvironmentStateMessage.
        states.registerObserver(Observer { _, message -> observed += message as Message }, BLUETOOTH_DISABLED, SENSOR_ADD_TO_COMPAT_LIST)
        val handled = mutableListOf<EnvironmentStateEvent>()
        // Robolectric runs this Handler's messages only when the main looper is idled, which lets
        // the test check queued delivery apart from observer delivery.
        val ui = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                handled += (msg.obj as EnvironmentStateMessage).event
            }
        }
        states.register(ui, BLUETOOTH_ENABLED, BLUETOOTH_DISABLED)

        // A single call applies several events in order.
        states.publishEvents(app, BLUETOOTH_ENABLED, AIRPLANE_MODE_DISABLED)
        assertTrue(EnvironmentStateEvent.isSet(states.getState(), BLUETOOTH_ENABLED))
        states.publishEvent(app, BLUETOOTH_DISABLED)
        // The opposite is cleared, other states stay, and an announcement leaves the state as it is.
        val state = states.getState()
        assertFalse(EnvironmentStateEvent.isSet(state, BLUETOOTH_ENABLED))
        assertTrue(EnvironmentStateEvent.isSet(state, BLUETOOTH_DISABLED))
        assertTrue(EnvironmentStateEvent.isSet(state, AIRPLANE_MODE_DISABLED))
        // The Bundle travels as the Message's data, and the observer's second entry reads it back.
        states.publishEvent(app, SENSOR_ADD_TO_COMPAT_LIST, Bundle().apply { putString("macAddress", "00:11:22:33:44:55") })
        assertEquals(state, states.getState())
        assertFalse(EnvironmentStateEvent.isSet(state, SENSOR_ADD_TO_COMPAT_LIST))

        // These assertions come before the looper is idled, so observer delivery must not depend
        // on the main looper.
        assertEquals(listOf(BLUETOOTH_DISABLED, SENSOR_ADD_TO_COMPAT_LIST), observed.map { (it.obj as EnvironmentStateMessage).event })
        assertEquals("00:11:22:33:44:55", observed[1].data.getString("macAddress"))
        shadowOf(Looper.getMainLooper()).idle()
        // Handler events arrive in publish order, and events this Handler did not register for are
        // left out.
        assertEquals(listOf(BLUETOOTH_ENABLED, BLUETOOTH_DISABLED), handled)

        // After unregistering, idling the looper again must leave the Handler at its two earlier
        // entries.
        states.unregister(ui)
        states.publishEvent(app, BLUETOOTH_ENABLED)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, handled.size)
    }

    @Test
    fun everyStateHasOneOpposite() {
        for (event in EnvironmentStateEvent.ALL_UI_ENVIRONMENT_STATES) {
            val state = event.applyTo(0L)
            assertTrue(EnvironmentStateEvent.isSet(state, event))
            // Exactly one event may clear this one: its opposite, just as BLUETOOTH_DISABLED
            // cleared BLUETOOTH_ENABLED above.
            assertEquals(event.name, 1, EnvironmentStateEvent.entries.count { !EnvironmentStateEvent.isSet(it.applyTo(state), event) })
        }
    }
}
