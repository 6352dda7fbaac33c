package de.weltalor.umd.layer.model.network.request

/** A request to the server. Its type picks the call and is no part of the JSON body. */
abstract class BaseRequest(@Transient val requestType: RequestType)
