/*
 * Main-thread Handler that forwards every message it receives to its StatusListener, together with
 * the screen's root view. create removes the previous overlay from the EnvironmentStateHandler and
 * builds the new one. It then has the listener refresh all states at once, so the screen does not
 * wait for the next message.
 */
package de.weltalor.umd.activity.common

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import de.weltalor.umd.statehandler.EnvironmentStateHandler

/**
 * The handler that a screen registers with EnvironmentStateHandler: it hands each state message
 * to the screen on the main thread.
 */
class StatusOverlay private constructor(private val listener: StatusListener, private val rootView: View?) :
    Handler(Looper.getMainLooper()) {

    /** Whether state changes are shown animated. */
    var animated = false
        private set

    fun setAnimated(animated: Boolean) {
        this.animated = animated
    }

    override fun handleMessage(msg: Message) {
        // Without a root view, messages are dropped instead of being passed on.
        rootView?.let { listener.handleStateMessage(it, msg) }
    }

    companion object {
        /** Creates the overlay of a screen in place of [previous], which stops receiving states. */
        @JvmStatic
        fun create(listener: StatusListener, rootView: View?, previous: StatusOverlay?): StatusOverlay {
            EnvironmentStateHandler.getInstance().unregister(previous)
            return StatusOverlay(listener, rootView).also { listener.refreshAllStatus() }
        }
    }
}
