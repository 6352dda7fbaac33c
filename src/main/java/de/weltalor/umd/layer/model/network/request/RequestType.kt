/*
 * One value per server call; Gson leaves it out, because BaseRequest's field is transient.
 */
package de.weltalor.umd.layer.model.network.request

/** The server call that a request is sent to. */
enum class RequestType {
    GET_PUSH_MESSAGES,
    REGISTER_SENSOR,
    REGISTER_SMARTPHONE,
    SEND_FUNCTION_TEST_EMERGENCY_MESSAGE
}
