/*
 * Encodes the environment as one Long, with each state event owning the bit at its ordinal.
 * applyTo and isSet are the only code that reads that private bit, and EnvironmentStateHandler
 * keeps the Long that applyTo returns. The shift only works below ordinal 64: Kotlin's Long shl
 * uses the shift modulo 64, so a 65th entry would reuse bit 0. There are 35 entries now.
 */
package de.weltalor.umd.statehandler

/**
 * Events of the app's environment. A state event carries a pair number that it shares with its
 * opposite: it has a bit in the state, and publishing it clears the opposite's bit. Events with
 * pair 0 are only announced and leave the state as it is.
 */
enum class EnvironmentStateEvent(private val pair: Int = 0) {
    BLUETOOTH_ENABLED(1), BLUETOOTH_DISABLED(1),
    NATIONAL_POSITION(2), INTERNATIONAL_POSITION(2),
    PHONE_NUMBER_VALIDATED(3), PHONE_NUMBER_NOT_VALIDATED(3),
    AIRPLANE_MODE_ENABLED(4), AIRPLANE_MODE_DISABLED(4),
    APP_UPDATE_IS_REQUIRED(5), APP_UPDATE_IS_NOT_REQUIRED(5),
    SIM_VALID(6), SIM_INVALID(6),
    TELEPHONE_NETWORK_AVAILABLE(7), TELEPHONE_NETWORK_NOT_AVAILABLE(7),
    DATA_CONNECTION_ACTIVE(8), DATA_CONNECTION_INACTIVE(8),
    GPS_LOCATION_ENABLED(9), GPS_LOCATION_DISABLED(9),
    WLAN_LOCATION_ENABLED(10), WLAN_LOCATION_DISABLED(10),
    CURRENT_USER_IS_ACTIVE(11), CURRENT_USER_IS_INACTIVE(11),
    SENSOR_CONNECTED(12), SENSOR_DISCONNECTED(12),
    SENSOR_SCANNING_ACTIVE(13), SENSOR_SCANNING_INACTIVE(13),
    SENSOR_CONNECTION_ESTABLISHING(14), SENSOR_CONNECTION_NOT_ESTABLISHING(14),
    SENSOR_REGISTRATION_INITIATED(15), SENSOR_REGISTRATION_NOT_INITIATED(15),
    USER_CHANGED, DELAY_SENSOR_SCANNING, START_SENSOR_SCANNING, STOP_SENSOR_SCANNING, SENSOR_ADD_TO_COMPAT_LIST;

    /** Bit of this event in the state, 0 for an event that is only announced. */
    private val bit: Long get() = if (pair == 0) 0L else 1L shl ordinal

    /** The state after this event: its own bit set and its opposite's cleared. */
    fun applyTo(state: Long): Long {
        // Example: state 5 holds BLUETOOTH_ENABLED (bit 1) and NATIONAL_POSITION (bit 4).
        // BLUETOOTH_DISABLED finds the opposite mask 1, and 5 and not 1 gives 4, then or 2 gives
        // 6. For a pair-0 event every other announce-only event matches, but all their bits are 0,
        // so the state passes through unchanged.
        val opposites = entries.filter { it.pair == pair && it != this }.fold(0L) { bits, event -> bits or event.bit }
        // Kotlin's infix and and or share one precedence and run left to right: first clear the
        // opposites, then set the own bit.
        return state and opposites.inv() or bit
    }

    /**
     * The filter keeps declaration order, so the screen lists each state next to its opposite.
     */
    companion object {
        /** The state events, which the system state screen shows. */
        @JvmField
        val ALL_UI_ENVIRONMENT_STATES: Array<EnvironmentStateEvent> = entries.filter { it.pair != 0 }.toTypedArray()

        /**
         * Example: isSet(6, BLUETOOTH_DISABLED) gives 6 and 2, which is non-zero, so true; a
         * pair-0 event is never reported as set.
         */
        @JvmStatic
        fun isSet(state: Long, event: EnvironmentStateEvent): Boolean = event.bit != 0L && state and event.bit != 0L
    }
}
