// Stand-in for the Estimote scanning plugin, which no registry serves: one parsed Remote Location
// advertisement (device id, the packets it heard, its MAC, RSSI and timestamp).
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteRemoteLocation

data class EstimoteRemoteLocationPacket(
    val deviceId: Short,
    val heardPackets: List<EstimoteRemoteLocation.HeardPacket>,
    val macAddress: EstimoteMacAddress,
    val rssi: Int,
    val timestamp: Long
)
