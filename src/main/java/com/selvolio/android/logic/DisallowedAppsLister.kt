package com.selvolio.android.logic

/**
 * Helper object to call from Java, only exposes a static method called list()
 */
object DisallowedAppsLister {
  /**
   * Lets Java callers write DisallowedAppsLister.list() without going through INSTANCE.
   */
  @JvmStatic
  fun list(): List<String> {
    // The order follows the enum declaration order, and there is one entry per constant.
    return DisallowedApps.values().map { it.packageName }
  }
}
