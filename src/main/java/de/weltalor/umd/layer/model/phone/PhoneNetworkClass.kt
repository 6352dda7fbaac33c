/*
 * Declared from UNKNOWN up to 5G, so the ordinals rise with the generation.
 */
package de.weltalor.umd.layer.model.phone

/** Generation of the mobile network the phone is in. */
enum class PhoneNetworkClass {
    UNKNOWN,
    CLASS_2G,
    CLASS_3G,
    CLASS_4G,
    CLASS_5G
}
