/*
 * TestManager.register calls onSystemTestUpdated once for every active test.
 */
package de.weltalor.umd.activity.systemvalidation

/** Told when a test is to be run again. */
interface SystemTestListener {
    fun onSystemTestUpdated(systemTest: ISystemTest)
}
