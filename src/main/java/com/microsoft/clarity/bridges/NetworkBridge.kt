/*
 * Reports the default network's transports to one callback at a time: startListening registers a
 * default-network callback and stopListening unregisters it.
 */
package com.microsoft.clarity.bridges

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class NetworkBridge(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun startListening(callback: (List<String>) -> Unit) {
        // Unregistering any earlier listener first keeps repeated starts from stacking callbacks.
        stopListening()
        val listener = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                // Names the listed transports present, in TYPES' order: capabilities with Wi-Fi
                // and VPN give [wifi, vpn], and a network with only unlisted transports gives an
                // empty list.
                callback(TYPES.filterKeys(capabilities::hasTransport).values.toList())
            }

            override fun onLost(network: Network) {
                // Losing the default network is reported as the single name none.
                callback(listOf("none"))
            }
        }
        connectivityManager.registerDefaultNetworkCallback(listener)
        networkCallback = listener
    }

    fun stopListening() {
        networkCallback?.let(connectivityManager::unregisterNetworkCallback)
        networkCallback = null
    }

    private companion object {
        val TYPES = mapOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "cellular",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
        )
    }
}
