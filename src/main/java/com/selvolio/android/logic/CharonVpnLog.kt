package com.selvolio.android.logic

import android.content.Context
import java.io.File

/**
 * The charon log: CharonVpnService starts it afresh on each connect, and the log upload gzips and
 * sends it after a connection error.
 */
object CharonVpnLog {
    @JvmStatic
    fun getPath(context: Context): String = File(context.filesDir, "charon.log").absolutePath
}
