package de.weltalor.umd.statehandler

/** The `obj` of every message that EnvironmentStateHandler sends: the published event. */
class EnvironmentStateMessage(val event: EnvironmentStateEvent)

/** The name under which the UI reads the same message. */
typealias EnvironmentStateData = EnvironmentStateMessage
