/*
 * One check that the validation screens run against an Activity, from which it takes its views.
 */
package de.weltalor.umd.activity.systemvalidation

import android.app.Activity

/** A check of the phone's state whose result shows on a screen. */
interface ISystemTest {
    fun run(activity: Activity)
}
