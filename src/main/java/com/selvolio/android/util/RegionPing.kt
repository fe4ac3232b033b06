package com.selvolio.android.util

import java.io.BufferedReader
import java.io.InputStreamReader

object RegionPing {

    @Throws(Exception::class)
    fun pingRegion(host: String): Double? {
        val runtime = Runtime.getRuntime()
        // One echo with a two second deadline keeps a slow host from blocking for long.
        val mIpAddrProcess = runtime.exec(arrayOf("ping", "-c", "1", "-w", "2", host))

        // null means no time was found; it is also returned whenever ping exits with a non-zero
        // code.
        var returnVal: Double? = null

        val inputStream = mIpAddrProcess.inputStream
        val streamReader = BufferedReader(InputStreamReader(inputStream))

        var currentLine: String? = streamReader.readLine()
        while (currentLine != null) {
            // Summary line looks like "rtt min/avg/max/mdev = a/b/c/d ms"; take the average.
            if (currentLine.startsWith("rtt min")) {
                var result = currentLine.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Example: "rtt min/avg/max/mdev = 1.0/2.5/4.0/0.5 ms" splits to token
                // "1.0/2.5/4.0/0.5", giving 2.5.
                result = result[3].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                returnVal = java.lang.Double.valueOf(result[1])
            }
            currentLine = streamReader.readLine()
        }
        streamReader.close()
        val mExitValue = mIpAddrProcess.waitFor()
        mIpAddrProcess.destroy()
        return if (mExitValue == 0)
            returnVal
        else
            null
    }
}
