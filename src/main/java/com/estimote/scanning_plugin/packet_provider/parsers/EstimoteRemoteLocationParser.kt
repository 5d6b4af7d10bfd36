/*
 * Parses an Estimote Bluetooth scan result into a remote-location packet. It reads the service
 * data for one fixed service UUID and gets a device id from its bytes 1–2. It then reads a run of
 * fixed-size heard-packet records starting at byte 3, and adds the scanner's MAC address, RSSI and
 * timestamp. Each read sets the buffer position explicitly, so the helper calls do not depend on
 * each other's order.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.os.ParcelUuid

import com.estimote.android_ketchup.kotlin_goodness.toHexString
import com.estimote.internal_plugins_api.scanning.EstimoteRemoteLocation
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteRemoteLocationPacket
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser

import java.nio.ByteBuffer
import java.util.UUID

class EstimoteRemoteLocationParser : EstimoteScanResultParser<EstimoteRemoteLocationPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(
        UUID.fromString(
            "0000fe9a-0000-1000-8000-00805f9b34fb"
        )
    )

    override fun parse(result: EstimoteScanResult): EstimoteRemoteLocationPacket {
        // The buffer wraps the whole service-data array. The size checks in heardPackets rely on
        // array().size matching the data length.
        val advertisingPacket = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))
        return EstimoteRemoteLocationPacket(
            deviceId(advertisingPacket),
            heardPackets(advertisingPacket),
            EstimoteMacAddress(result.device.address),
            result.rssi,
            result.timestampNanosSinceBoot
        )
    }

    private fun deviceId(advertisingPacket: ByteBuffer): Short {
        // Byte 0 is skipped. ByteBuffer reads big-endian by default, so bytes 1 and 2 form the id
        // with byte 1 as the high byte.
        advertisingPacket.position(1)
        return advertisingPacket.short
    }

    private fun heardPackets(advertisingPacket: ByteBuffer): List<EstimoteRemoteLocation.HeardPacket> {
        val heardPackets = ArrayList<EstimoteRemoteLocation.HeardPacket>()
        // each heard packet takes 5 bytes: a 4-byte short identifier and 1 rssi byte
        var currentPosition = 3
        // Records are read only while a full 5 bytes remain. For a 13-byte array, records start at
        // 3 and 8, and the loop stops because 13 + 5 > 13. For a 15-byte array, the last 2 bytes
        // are ignored.
        while (currentPosition + 5 <= advertisingPacket.array().size) {
            heardPackets.add(getHeardPacket(advertisingPacket, currentPosition))
            currentPosition += 5
        }
        return heardPackets
    }

    private fun getHeardPacket(
        advertisingPacket: ByteBuffer,
        currentPosition: Int
    ): EstimoteRemoteLocation.HeardPacket {
        val shortIdentifierRaw = ByteArray(4)
        advertisingPacket.position(currentPosition)
        advertisingPacket.get(shortIdentifierRaw, 0, 4)
        return ParsedHeardPacket(
            shortIdentifier = shortIdentifierRaw.toHexString(),
            rssi = -advertisingPacket.get(currentPosition + 4)
        )
    }

    private fun heardIdentifier(advertisingPacket: ByteBuffer): String {
        val identifier = ByteArray(16)
        advertisingPacket.position(1)
        advertisingPacket.get(identifier, 0, 16)
        return identifier.toHexString()
    }

    private fun heardRssi(advertisingPacket: ByteBuffer): Int {
        return -advertisingPacket.get(17)
    }

    /**
     * This is the concrete HeardPacket that the parser returns. Being a data class, it gets value
     * equality and toString for free.
     */
    private data class ParsedHeardPacket(
        override val shortIdentifier: String,
        override val rssi: Int
    ) : EstimoteRemoteLocation.HeardPacket
}
