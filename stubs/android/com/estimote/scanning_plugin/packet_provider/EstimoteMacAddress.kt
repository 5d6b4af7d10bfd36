// Stand-in for the Estimote scanning plugin, which no registry serves: a device MAC address.
package com.estimote.scanning_plugin.packet_provider

data class EstimoteMacAddress(val address: String)
