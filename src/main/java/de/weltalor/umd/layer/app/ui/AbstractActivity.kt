/*
 * Lets a screen show or hide the action bar's home icon; without an action bar, nothing happens.
 */
package de.weltalor.umd.layer.app.ui

import android.app.Activity

/** Base of the app's screens, which use the framework action bar. */
abstract class AbstractActivity : Activity() {
    fun initActionBar(showHome: Boolean) {
        actionBar?.setDisplayShowHomeEnabled(showHome)
    }
}
