/*
 * Groups quick-launch entries; each constant carries the string resource ID for its title.
 */
package com.selvolio.android.data.quick_launch

import com.selvolio.android.R

enum class QuickLaunchCategory(val titleRes: Int) {
  // Core categories
  SOCIAL(R.string.core_social),
  MEDIA(R.string.core_media),
  COMMUNICATION(R.string.core_communication),
  SHOPPING(R.string.core_shopping)
}
