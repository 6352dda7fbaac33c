package de.weltalor.umd.layer.model.database.supportLog

/** One line of the support log. */
data class SupportLogEntry(val tag: String, val message: String)
