/*
 * Publishes single events and reads the bitmask; EnvironmentStateHandler implements it.
 */
package de.weltalor.umd.statehandler

import android.content.Context

interface StateObservable {
    fun publishEvent(context: Context, event: EnvironmentStateEvent)

    /** The bits of the current state, see [EnvironmentStateEvent.isSet]. */
    fun getState(): Long
}
