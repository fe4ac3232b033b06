/*
 * Runs the VPN. Each start intent waits until VpnStateService is bound. It then either starts a
 * CharonEngine toward the chosen gateway, or disconnects when DISCONNECT_VPN is set. The engine
 * reports back through tunnelUp and failed. Both move to the main thread and do nothing unless
 * they come from the current engine, so callbacks from a replaced engine are dropped. State
 * changes go to VpnStateService, and each step is appended with a time to the charon log, which
 * every connect empties first.
 */
package com.selvolio.android.logic

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.selvolio.android.data.Config
import com.selvolio.android.util.FlagsPersister
import com.selvolio.android.util.ResourceProvider
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The VPN: brings a tunnel to the chosen gateway up through the charon engine, and down again on
 * a start intent with DISCONNECT_VPN. Each step goes to VpnStateService and to the charon log.
 */
class CharonVpnService : VpnService(), ServiceConnection, CharonEngine.Listener {

    /**
     * Engine callbacks are posted to this handler, so engine and tunnel are touched only on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This is null until onServiceConnected and again after onServiceDisconnected. Every call on
     * it is null-safe, so state updates in those windows are skipped.
     */
    private var stateService: VpnStateService? = null
    // A start intent that arrived before VpnStateService was bound.
    private var pendingCommand: Intent? = null
    /**
     * This is the engine whose callbacks count; tunnelUp and failed compare against it by
     * identity.
     */
    private var engine: CharonEngine? = null
    private var tunnel: ParcelFileDescriptor? = null
    /**
     * connect sets this before any engine exists, so establish, which reads it as the session
     * name, always finds it set.
     */
    private lateinit var gateway: String

    /**
     * VpnApplication.gateway: the chosen region's host, else the brand's default gateway.
     */
    private val chosenGateway: String
        get() = Config.getInstance(this).gateway
            ?: (application as ResourceProvider).vpnInformation.defaultGateway

    override fun onCreate() {
        super.onCreate()
        bindService(Intent(this, VpnStateService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent becomes an empty one, which runPendingCommand treats as connect. Only the
        // latest command is kept, so a second start before binding replaces the first.
        pendingCommand = intent ?: Intent()
        if (stateService != null) runPendingCommand()
        return START_NOT_STICKY
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        stateService = (service as VpnStateService.LocalBinder).service
        runPendingCommand()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        stateService = null
    }

    private fun runPendingCommand() {
        // The command is cleared before it runs, so it runs only once even if onServiceConnected
        // fires again.
        val command = pendingCommand ?: return
        pendingCommand = null
        if (command.getBooleanExtra(DISCONNECT_VPN, false)) {
            disconnect()
            stopSelf()
        } else {
            connect()
        }
    }

    private fun connect() {
        // Any previous engine and tunnel are dropped first, so a reconnect replaces the old engine
        // rather than running beside it.
        stopTunnel()
        gateway = chosenGateway
        // The log is emptied so it holds only this attempt.
        File(CharonVpnLog.getPath(this)).writeText("")
        log("connecting to $gateway")
        // A previous error is cleared before CONNECTING is shown. Each setter notifies listeners
        // only when the value actually changes.
        stateService?.setErrorState(VpnErrorState.NO_ERROR)
        stateService?.setState(VpnState.CONNECTING)
        // initiate runs before engine is assigned. Its callbacks are only posted, though, and run
        // after connect returns, when engine already holds this instance.
        engine = CharonEngine(gateway, ::log, this).also { it.initiate() }
    }

    private fun disconnect() {
        stateService?.setState(VpnState.DISCONNECTING)
        stopTunnel()
        log("disconnected")
        stateService?.setState(VpnState.DISABLED)
    }

    private fun stopTunnel() {
        engine?.terminate()
        engine = null
        tunnel?.close()
        tunnel = null
    }

    override fun tunnelUp(from: CharonEngine, virtualAddress: String) {
        handler.post {
            // A callback from an engine that was stopped or replaced in the meantime is ignored.
            if (engine !== from) return@post
            tunnel = establish(virtualAddress)
            if (tunnel == null) {
                log("the system did not establish the tunnel")
                // The main screen is told that the tunnel could not be set up before the failure
                // is recorded.
                sendBroadcast(Intent(ESTABLISH_BROADCAST))
                fail(VpnErrorState.GENERIC_ERROR)
            } else {
                log("tunnel established, virtual IP $virtualAddress")
                stateService?.setState(VpnState.CONNECTED)
            }
        }
    }

    override fun failed(from: CharonEngine, error: VpnErrorState) {
        handler.post { if (engine === from) fail(error) }
    }

    /**
     * The error state is set before DISABLED, so listeners reacting to DISABLED already see the
     * cause.
     */
    private fun fail(error: VpnErrorState) {
        log("connection failed: $error")
        stopTunnel()
        stateService?.setErrorState(error)
        stateService?.setState(VpnState.DISABLED)
    }

    /**
     * Routes all traffic through the tunnel, except the apps kept out of the VPN: the fixed list
     * and the ones the server's flags name. Null when the system refuses the tunnel.
     */
    private fun establish(virtualAddress: String): ParcelFileDescriptor? {
        val builder = Builder()
            .setSession(gateway)
            .addAddress(InetAddress.getByName(virtualAddress), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
        for (packageName in DisallowedAppsLister.list() + FlagsPersister(this).read()) {
            // Package names that are not installed throw and are skipped one at a time, so one
            // absent app does not stop the rest.
            try {
                builder.addDisallowedApplication(packageName)
            } catch (e: PackageManager.NameNotFoundException) {
                // not installed here
            }
        }
        return builder.establish()
    }

    /**
     * Synchronized so lines from concurrent callers do not interleave; the engine also receives
     * this method as its logger.
     */
    @Synchronized
    private fun log(line: String) {
        // A new formatter is made on each call. The time is local, without the year, with English
        // month names from Locale.US.
        val time = SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(Date())
        File(CharonVpnLog.getPath(this)).appendText("$time $line\n")
    }

    /**
     * The system withdrew the VPN, so the service reports DISABLED and stops.
     */
    override fun onRevoke() {
        disconnect()
        stopSelf()
    }

    /**
     * Unlike disconnect, this stops the tunnel without any state update.
     */
    override fun onDestroy() {
        stopTunnel()
        unbindService(this)
        super.onDestroy()
    }

    companion object {
        /**
         * A boolean extra; when true, the start intent disconnects and stops the service instead
         * of connecting.
         */
        const val DISCONNECT_VPN = "DISCONNECT_VPN"
        // AbstractMainActivity.ESTABLISH_BROADCAST: the main screen flags the null establish().
        const val ESTABLISH_BROADCAST = "com.selvolio.ESTABLISH_NOTIFICATION"

        /**
         * Sends a start with no extras, which connects.
         */
        fun start(context: Context) {
            context.startService(Intent(context, CharonVpnService::class.java))
        }
    }
}
