// Stand-in for the Estimote scanning plugin, which no registry serves: the contract of a parser
// turning a scan result into a packet.
package com.estimote.scanning_plugin.packet_provider.use_cases

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult

interface EstimoteScanResultParser<T> {
    fun parse(result: EstimoteScanResult): T
}
