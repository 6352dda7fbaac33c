/*
 * Checks one bit of the EnvironmentStateHandler's state and writes the outcome into a TextView row
 * of the given Activity. isPassed reads the state afresh on every call. run stores the outcome in
 * result, which keeps isRunnable false until reset is called. Subclasses may override isPassed to
 * check something other than a state bit.
 */
package de.weltalor.umd.activity.systemvalidation

import android.app.Activity
import android.widget.TextView
import de.weltalor.umd.R
import de.weltalor.umd.activity.common.ViewUtils
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.statehandler.EnvironmentStateHandler

/**
 * A test that passes while the state bit of [passedWhen] is set. A test with a row shows its
 * result there: the passed or failed text, the failed one with the cancel icon.
 */
open class SystemValidationTest(
    private val passedWhen: EnvironmentStateEvent?,
    private val rowId: Int = 0,
    private val passedText: Int = 0,
    private val failedText: Int = 0
) : ISystemTest {
    /**
     * Null means the test has not run since it was created or last reset.
     */
    private var result: Boolean? = null

    /** A test runs once until it is reset. */
    val isRunnable: Boolean
        get() = result == null

    /** Whether the test passes in the state of now. */
    open val isPassed: Boolean
        get() = passedWhen != null && EnvironmentStateEvent.isSet(EnvironmentStateHandler.getInstance().getState(), passedWhen)

    fun reset() {
        result = null
    }

    override fun run(activity: Activity) {
        val passed = isPassed
        result = passed
        // When there is no view under rowId, the result is still recorded and the row is left as
        // it was.
        val row = activity.findViewById<TextView>(rowId) ?: return
        // A drawable id of 0 clears the left icon, so a passed row shows none. The tag holds the
        // same id so it can be read back from the view.
        val icon = if (passed) 0 else R.drawable.ic_action_cancel
        row.text = activity.getString(if (passed) passedText else failedText)
        row.tag = icon
        ViewUtils.setCompoundIcon(row, icon, 0, 0, 0)
    }
}
