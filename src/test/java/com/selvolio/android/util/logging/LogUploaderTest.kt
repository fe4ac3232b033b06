/*
 * Runs LogUploader.uploadThroughApi against StandInServer's rule and checks what one upload
 * carried. The stored user_id is sent as udid. The engine's log file text is sent as log_file. The
 * error type is passed through unchanged.
 */
package com.selvolio.android.util.logging

import com.selvolio.android.data.Config
import com.selvolio.android.logic.CharonVpnLog
import com.selvolio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogUploaderTest {
    @get:Rule val standIn = StandInServer.Rule()

    @Test fun theEnginesLogReachesTheUploadRoute() {
        val app = RuntimeEnvironment.getApplication()
        Config.getInstance(app).write(app, "user_id", "device-1")
        File(CharonVpnLog.getPath(app)).writeText("charon: peer unreachable")

        // ErrorController's call, on its upload thread.
        LogUploader(null).uploadThroughApi(app, "connection-error")

        // single() fails unless exactly one upload reached the server.
        val upload = standIn.server.logUploads.single()
        assertEquals("charon: peer unreachable", upload["log_file"])
        assertEquals("device-1", upload["udid"])
        assertEquals("connection-error", upload["error_type"])
    }
}
