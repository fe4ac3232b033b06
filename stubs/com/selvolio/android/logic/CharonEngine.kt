/*
 * Stand-in for the native IKE engine (libcharon) that CharonVpnService drives on a device. It
 * speaks no IKE: it resolves the gateway and checks that the host answers, then hands the
 * service the tunnel's virtual address, or reports the error the engine gives for a gateway it
 * can't reach. It runs on its own thread, as the engine does, and writes its steps to the log.
 */
package com.selvolio.android.logic

import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException

class CharonEngine(private val gateway: String, private val log: (String) -> Unit, private val listener: Listener) {

    interface Listener {
        fun tunnelUp(from: CharonEngine, virtualAddress: String)
        fun failed(from: CharonEngine, error: VpnErrorState)
    }

    private val thread = Thread { run() }

    fun initiate() = thread.start()

    fun terminate() {
        thread.interrupt()
        log("closing IKE_SA with $gateway")
    }

    private fun run() {
        log("initiating IKE_SA with $gateway")
        val address = try {
            InetAddress.getByName(gateway)
        } catch (e: UnknownHostException) {
            log("unable to resolve $gateway")
            return listener.failed(this, VpnErrorState.LOOKUP_FAILED)
        }
        val answers = try {
            address.isReachable(TIMEOUT_MS)
        } catch (e: IOException) {
            false
        }
        if (thread.isInterrupted) return
        if (!answers) {
            log("no answer from ${address.hostAddress}, giving up")
            return listener.failed(this, VpnErrorState.UNREACHABLE)
        }
        log("IKE_SA established with ${address.hostAddress}, virtual IP $VIRTUAL_ADDRESS")
        listener.tunnelUp(this, VIRTUAL_ADDRESS)
    }

    companion object {
        private const val TIMEOUT_MS = 2000
        private const val VIRTUAL_ADDRESS = "10.0.0.2"
    }
}
