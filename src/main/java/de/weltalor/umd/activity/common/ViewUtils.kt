/*
 * Small view helpers. setCompoundIcon places drawable resources around a TextView's text at their
 * intrinsic size.
 */
package de.weltalor.umd.activity.common

import android.widget.TextView

object ViewUtils {
    /** Sets the drawables beside the text of [view]; 0 leaves a side empty. */
    @JvmStatic
    fun setCompoundIcon(view: TextView, left: Int, top: Int, right: Int, bottom: Int) =
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}
