package de.weltalor.umd.validation;

import kotlin.text.Regex;

/**
 * <p>
 *     This singleton holds regular expressions used for validation of user input.
 * </p>
 */
public final class ValidationPatterns {
    /**
     * Any text of 1 to 254 characters.
     */
    private static final Regex maxLengthPattern = new Regex("^.{1,254}$");

    /**
     * Hex code of 5 to 8 hex digits.
     */
    private static final Regex hexCodePattern = new Regex("[A-F0-9]{5,8}");

    /**
     * Sensor serial number.
     */
    private static final Regex serialCodePattern = new Regex("[23456789ABCDEFGHJKLMNPQRSTUVWXYZ]{8}");

    /**
     * National Phone Number (Allows 49 as prefix)
     */
    private static final Regex nationalPhonePattern = new Regex("^(0[1-9][0-9]*)|((00|\\+)(49)[1-9][0-9]*)$");

    /**
     * Optional country code (allows 0049, +49, 049, 49)
     */
    private static final Regex countryPrefixPattern = new Regex("^([+]?0{0,2}49[0]?|0)");

    /**
     * Regex to match a license plate (1-3 letters ==> separator ==> 1-2 letters followed by a number between 1-9999 (no leading 0)). Umlauts are allowed in the first part only.
     */
    private static final Regex licensePlatePattern = new Regex("^[A-Za-zÄÖÜäöü]{1,3}-[A-Za-z]{1,2}[1-9][0-9]{0,3}$");

    /**
     * @return regular expression for maximum character length.
     */
    public final Regex getMaxLengthRegex() {
        // The dot does not match line breaks, so multi-line text never matches. Length is counted
        // in UTF-16 chars.
        return maxLengthPattern;
    }

    /**
     * Returns the regex for max 8 character hex code.
     *
     * @return regular expression matching hex codes with max 8 characters
     */
    public final Regex getHexCodeRegex() {
        // Not anchored and uppercase only, so the 5..8 length holds only when the whole input is
        // matched.
        return hexCodePattern;
    }

    /**
     * Returns a regular expression matching national phone numbers.
     *
     * @return regular expression matching national phone numbers
     */
    public final Regex getNationalPhoneRegex() {
        // ^ anchors only the first branch and $ only the second. Under whole-input matching, both
        // 0301234567 and +49301234567 pass.
        return nationalPhonePattern;
    }

    /**
     * Returns a regular expression matching the common country code prefixes for germany.
     *
     * @return regular expression for possible german country code prefixes
     */
    public final Regex getCountryPrefixRegex() {
        // Matches only a leading prefix, longest variant first: "+4930…" yields "+49", while
        // "0301…" falls back to "0".
        return countryPrefixPattern;
    }

    /**
     * Returns a regular expression for serial codes.
     *
     * @return regular expression matching serial codes
     */
    public final Regex getSerialCodeRegex() {
        return serialCodePattern;
    }

    /**
     * Returns a regular expression for german license plate numbers.
     *
     * @return regular expression for german license plate numbers
     */
    public final Regex getLicensePlateRegex() {
        // For example, M-AB1234 matches, but M-AB0123 does not, because the number may not start
        // with 0.
        return licensePlatePattern;
    }

    public static final ValidationPatterns instance = new ValidationPatterns();

    /**
     *  Private constructor.
     */
    private ValidationPatterns() { }
}
