// Stand-in for the Estimote scanning plugin, which no registry serves: one Bluetooth LE scan
// result (the advertising device, its RSSI, scan record and timestamp).
package com.estimote.scanning_plugin.packet_provider.scanner

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord

data class EstimoteScanResult(
    val device: BluetoothDevice,
    val rssi: Int,
    val scanRecord: ScanRecord,
    val timestampNanosSinceBoot: Long
)
