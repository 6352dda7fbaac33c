/*
 * A screen implements this so that its StatusOverlay can pass it state messages and ask for a full
 * refresh.
 */
package de.weltalor.umd.activity.common

import android.os.Message
import android.view.View

/** A screen that shows environment states, fed by its [StatusOverlay]. */
interface StatusListener {
    fun handleStateMessage(rootView: View, message: Message)

    fun refreshAllStatus()
}
