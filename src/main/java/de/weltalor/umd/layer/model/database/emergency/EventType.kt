/*
 * Tells a real emergency apart from a function test.
 */
package de.weltalor.umd.layer.model.database.emergency

/** What an emergency message reports. */
enum class EventType {
    EMERGENCY,
    FUNCTION_TEST
}
