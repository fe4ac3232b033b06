package com.selvolio.android.util.main_activity

/**
 * Posted to the UI handler where a Runnable is required but no work is needed.
 */
internal object EmptyRunnable : Runnable {
  override fun run() {
    // intentionally does nothing
  }
}
