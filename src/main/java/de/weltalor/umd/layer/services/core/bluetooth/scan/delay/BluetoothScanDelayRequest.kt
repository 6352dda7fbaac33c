package de.weltalor.umd.layer.services.core.bluetooth.scan.delay

import java.io.Serializable

/** Asks the scan thread to wait [delay] ms before its next scan; sent as `scanDelayRequest`. */
class BluetoothScanDelayRequest(val delay: Long, val type: BluetoothScanDelayType) : Serializable
