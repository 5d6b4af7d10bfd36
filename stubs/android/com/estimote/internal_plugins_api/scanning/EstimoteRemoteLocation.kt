// Stand-in for the Estimote plugins API, which no registry serves: the Remote Location packet
// contract, with the heard-packet shape its parser builds.
package com.estimote.internal_plugins_api.scanning

interface EstimoteRemoteLocation {

    /** One packet a Remote Location beacon heard: the sender's short identifier and its RSSI. */
    interface HeardPacket {
        val shortIdentifier: String
        val rssi: Int
    }
}
