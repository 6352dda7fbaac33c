/*
 * publishEvent first folds the event into the bitmask under this object's lock. It then passes the
 * event to every registration whose event set contains it: observers first, then handlers.
 * Observers' update is called directly and not through Observable's notifyObservers, so a slow
 * observer stalls the thread that publishes. Registrations sit in copy-on-write lists, so
 * registering or unregistering during a delivery leaves that delivery's snapshot intact.
 */
package de.weltalor.umd.statehandler

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import java.util.Observable
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the environment state and hands each published event to those registered for it:
 * observers synchronously on the publishing thread, UI handlers through their message queue.
 * Each message's `obj` is an [EnvironmentStateMessage], its data the event's Bundle.
 */
class EnvironmentStateHandler : Observable(), StateObservable {
    private class Registration<T>(val receiver: T, val events: Set<EnvironmentStateEvent>)

    /**
     * Volatile so getState sees the latest value without locking; writes still synchronize,
     * because applyTo is a read-modify-write and two parallel publishes would otherwise lose a
     * bit.
     */
    @Volatile
    private var state = 0L
    private val observers = CopyOnWriteArrayList<Registration<Observer>>()
    private val handlers = CopyOnWriteArrayList<Registration<Handler>>()

    override fun getState(): Long = state

    override fun publishEvent(context: Context, event: EnvironmentStateEvent) = publishEvent(context, event, null)

    fun publishEvents(context: Context, vararg events: EnvironmentStateEvent) = events.forEach { publishEvent(context, it) }

    fun publishEvent(context: Context, event: EnvironmentStateEvent, data: Bundle?) {
        synchronized(this) { state = event.applyTo(state) }
        // Each observer gets its own target-less Message, which is only passed as the update
        // argument and never sent.
        observers.filter { event in it.events }.forEach { it.receiver.update(this, message(null, event, data)) }
        // A fresh Message for every handler is needed, because one Message can sit in only one
        // queue.
        handlers.filter { event in it.events }.forEach { it.receiver.sendMessage(message(it.receiver, event, data)) }
    }

    fun registerObserver(observer: Observer, vararg events: EnvironmentStateEvent) {
        // The same observer registered twice is called twice for every matching event.
        observers.add(Registration(observer, events.toSet()))
    }

    fun register(handler: Handler?, vararg events: EnvironmentStateEvent) {
        // A null handler is dropped silently; a registration with no events never matches
        // anything.
        if (handler != null) handlers.add(Registration(handler, events.toSet()))
    }

    fun unregister(handler: Handler?) {
        // Compares by identity and removes every registration of this handler, whatever its
        // events.
        handlers.removeAll { it.receiver === handler }
    }

    private fun message(target: Handler?, event: EnvironmentStateEvent, data: Bundle?): Message =
        Message.obtain(target, 0, EnvironmentStateMessage(event)).also { if (data != null) it.data = data }

    companion object {
        /** The one handler of the running application. */
        @JvmStatic
        fun getInstance(): EnvironmentStateHandler = ApplicationHolder.getInstance().stateHandler
    }
}
