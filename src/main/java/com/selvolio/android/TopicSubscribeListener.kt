/*
 * Logs a verbose message through one shared listener instance whenever a topic subscription task
 * finishes, whether it succeeded or failed.
 */
package com.selvolio.android

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class TopicSubscribeListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        Log.v("FirebaseMessaging", "subscribed to update channel")
    }

    companion object {
        val instance = TopicSubscribeListener()
    }
}
