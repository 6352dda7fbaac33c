/*
 * Maps the numeric code of a push message to a constant that says which fields the message
 * carries. fromCode scans all values in order and falls back to UNKNOWN, so a code outside 0 to 5
 * never throws.
 */
package de.weltalor.umd.env.message;

/**
 * <p>
 *      What a push message tells, and so which of its fields it carries.
 * </p>
 */
public enum PushMessageCode {
    UNKNOWN(0),
    /** title and text to show */
    TEXT_MESSAGE(1),
    /** testSuccessful: the result of a function test */
    FUNCTION_TEST_RESULT(2),
    /** version: a newer app version */
    APP_UPDATE(3),
    /** reasonCode: why the account changed its state */
    ACCOUNT_STATE_CHANGED(4),
    /** licensePlateNumber: the vehicle of the account */
    LICENSE_PLATE_CHANGED(5);

    private final int code;

    PushMessageCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the message code with this number, UNKNOWN if there is none
     */
    public static PushMessageCode fromCode(int code) {
        // For example, fromCode(3) returns APP_UPDATE, while fromCode(9) and fromCode(-1) return
        // UNKNOWN.
        for (PushMessageCode messageCode : values()) {
            if (messageCode.code == code) {
                return messageCode;
            }
        }

        return UNKNOWN;
    }
}
