/*
 * Fixed catalogue of seventeen default quick-launch entries, each with a title, package name, icon
 * URL, fallback URL, overall rank and QuickLaunchCategory. findByCategory selects the entries of
 * one category and orders them by rank. convertToQuickLaunch copies one entry into the QuickLaunch
 * type from the db package. The ranks run from 1 to 17 and each is used once, so they give one
 * global order across categories, while declaration order only groups the entries by category.
 */
package com.selvolio.android.data.quick_launch

import com.selvolio.android.data.db.QuickLaunch

/**
 * defaultOverallRank is the only ordering key: findByCategory sorts by it, and it is passed on
 * into QuickLaunch. A new entry therefore needs a rank not yet used; otherwise tied entries keep
 * their declaration order, because sortedBy is stable.
 */
enum class QuickLaunchDefault(
  val title: String,
  val packageName: String,
  val iconUrl: String,
  val fallbackUrl: String,
  val defaultOverallRank: Int,
  val category: QuickLaunchCategory
) {
  // Social
  FACEBOOK(
      title = "Facebook",
      packageName = "com.facebook.katana",
      iconUrl = "https://lh3.googleusercontent.com/ZZPdzvlpK9r_Df9C3M7j1rNRi7hhHRvPhlklJ3lfi5jk86Jd1s0Y5wcQ1QgbVaAP5Q=w300-rw",
      fallbackUrl = "https://www.facebook.com/",
      defaultOverallRank = 1,
      category = QuickLaunchCategory.SOCIAL
  ),
  INSTAGRAM(
      title = "Instagram",
      packageName = "com.instagram.android",
      iconUrl = "https://lh3.googleusercontent.com/aYbdIM1abwyVSUZLDKoE0CDZGRhlkpsaPOg9tNnBktUQYsXflwknnOn2Ge1Yr7rImGk=w300-rw",
      fallbackUrl = "https://www.instagram.com/",
      defaultOverallRank = 2,
      category = QuickLaunchCategory.SOCIAL
  ),
  TWITTER(
      title = "Twitter",
      packageName = "com.twitter.android",
      iconUrl = "https://lh3.googleusercontent.com/U2H5O-RNxa4OQKByVCdiqlASgXPvEg5EWx_E8IWWrdROOAetGa4SN-u4YNcnjSHakCCh=w300-rw",
      fallbackUrl = "https://twitter.com/",
      defaultOverallRank = 3,
      category = QuickLaunchCategory.SOCIAL
  ),
  REDDIT(
      title = "Reddit",
      packageName = "com.reddit.frontpage",
      iconUrl = "https://lh3.googleusercontent.com/J41hsV2swVteoeB8pDhqbQR3H83NrEBFv2q_kYdq1xp9vsI1Gz9A9pzjcwX_JrZpPGsa=w300-rw",
      fallbackUrl = "https://www.reddit.com/",
      defaultOverallRank = 4,
      category = QuickLaunchCategory.SOCIAL
  ),
  // Media
  YOUTUBE(
      title = "YouTube",
      packageName = "com.google.android.youtube",
      iconUrl = "https://lh3.googleusercontent.com/Ned_Tu_ge6GgJZ_lIO_5mieIEmjDpq9kfgD05wapmvzcInvT4qQMxhxq_hEazf8ZsqA=w300-rw",
      fallbackUrl = "https://play.google.com/store/apps/details?id=com.google.android.youtube",
      defaultOverallRank = 5,
      category = QuickLaunchCategory.MEDIA
  ),
  NETFLIX(
      title = "Netflix",
      packageName = "com.netflix.mediaclient",
      iconUrl = "https://lh3.googleusercontent.com/jcbqFma-5e91cY9MlEasA-fvCRJK493MxphrqbBd8oS74FtYg00IXeOAn0ahsLprxIA=w300-rw",
      fallbackUrl = "https://play.google.com/store/apps/details?id=com.netflix.mediaclient",
      defaultOverallRank = 6,
      category = QuickLaunchCategory.MEDIA
  ),
  /**
   * Media ranks jump from 6 to 11 because ranks 7 to 10 belong to communication and shopping
   * entries; findByCategory(MEDIA) still returns ranks 5, 6, 11, 12, 13, 14 in that order.
   */
  HBO_GO(
      title = "HBO Go",
      packageName = "com.HBO",
      iconUrl = "https://lh3.googleusercontent.com/KCrmhOlXfZDI1YCWxukvyY01jVcy7cxmIxSufbHOcbmD6zUWB21ombATqg4zZL3eYEk=w300-rw",
      fallbackUrl = "https://play.google.com/store/apps/details?id=com.hbo.go",
      defaultOverallRank = 11,
      category = QuickLaunchCategory.MEDIA
  ),
  PANDORA(
      title = "Pandora",
      packageName = "com.pandora.android",
      iconUrl = "https://lh3.googleusercontent.com/9hd18dVL7dNI5lrcm9mGo0q3GGk1NcJ9sFwEpkPajsM5gPz3XEH4HrUUshuvD7-B71E=w300-rw",
      fallbackUrl = "https://play.google.com/store/apps/details?id=com.pandora.android",
      defaultOverallRank = 12,
      category = QuickLaunchCategory.MEDIA
  ),
  HBO_NOW(
      title = "HBO Now",
      packageName = "com.hbo.hbonow",
      iconUrl = "https://lh3.googleusercontent.com/1sPuJucoD3nVG_lxurx532oVGp_2bpmh1miDEM2L8V0wjY23YR52eGa1YIs7uPXUy1E=w300-rw",
      fallbackUrl = "https://play.google.com/store/apps/details?id=com.hbo.hbonow",
      defaultOverallRank = 13,
      category = QuickLaunchCategory.MEDIA
  ),
  HULU(
      title = "Hulu",
      packageName = "com.hulu.plus",
      iconUrl = "https://lh3.googleusercontent.com/cu_cP9JE9-SCJzsk8hDOLQuEK9CSq-qTCUYP3g4wH4ojXkIjzd2DjxAjju6PdDwwSFk=w300-rw",
      fallbackUrl = "https://www.hulu.com/",
      defaultOverallRank = 14,
      category = QuickLaunchCategory.MEDIA
  ),
  // Communication
  FACEBOOK_MESSENGER(
      title = "Facebook Messenger",
      packageName = "com.facebook.orca",
      iconUrl = "https://lh5.ggpht.com/0VYAvZLR9YhosF-thqm8xl8EWsCfrEY_uk2og2f59K8IOx5TfPsXjFVwxaHVnUbuEjc=w300-rw",
      fallbackUrl = "https://play.google.com/store/apps/details?id=com.facebook.orca",
      defaultOverallRank = 7,
      category = QuickLaunchCategory.COMMUNICATION
  ),
  WHATS_APP(
      title = "WhatsApp Messenger",
      packageName = "com.whatsapp",
      iconUrl = "https://lh6.ggpht.com/mp86vbELnqLi2FzvhiKdPX31_oiTRLNyeK8x4IIrbF5eD1D5RdnVwjQP0hwMNR_JdA=w300-rw",
      fallbackUrl = "https://play.google.com/store/apps/details?id=com.whatsapp",
      defaultOverallRank = 8,
      category = QuickLaunchCategory.COMMUNICATION
  ),
  SKYPE(
      title = "Skype",
      packageName = "com.skype.raider",
      iconUrl = "https://lh3.googleusercontent.com/QfAEt_ya6-n8w_TD9-PsghFC2DMSO7fLGNZB4cQ3RtbBbHFkXJE_gxOc3l32-j6LXg=w300-rw",
      fallbackUrl = "https://play.google.com/store/apps/details?id=com.skype.raider",
      defaultOverallRank = 15,
      category = QuickLaunchCategory.COMMUNICATION
  ),
  VIBER(
      title = "Viber",
      packageName = "com.viber.voip",
      iconUrl = "https://lh3.googleusercontent.com/8WsuI2NpvYJljZshzCgLXKRLnFLzz3q4I3JGw3L0vfintPGEiTChOXDIrnoXFFfme58=w300-rw",
      fallbackUrl = "https://play.google.com/store/apps/details?id=com.viber.voip",
      defaultOverallRank = 16,
      category = QuickLaunchCategory.COMMUNICATION
  ),
  // Shopping
  PLAY_STORE(
      title = "Play Store",
      packageName = "com.android.vending",
      iconUrl = "https://lh3.ggpht.com/f4oX61ljZ6x8aYDELZOgxlvdUEu73-wSQ4fy5bx6fCRISnZP8T353wdaM43RO_DbGg=w300-rw",
      fallbackUrl = "https://play.google.com/store",
      defaultOverallRank = 9,
      category = QuickLaunchCategory.SHOPPING
  ),
  /**
   * Shopping holds ranks 9, 10 and 17, so findByCategory(SHOPPING) yields the entry above, then
   * this one, then the last constant.
   */
  AMAZON(
      title = "Amazon",
      packageName = "com.amazon.mShop.android.shopping",
      iconUrl = "https://lh3.googleusercontent.com/Pzhl8z9sJAQk8e1ZiL_XnX3WZPEminhbw5I0S5nrqmTtzdbzb1TCydGZJ9FoUmlD_WjO=w300-rw",
      fallbackUrl = "https://www.amazon.com/",
      defaultOverallRank = 10,
      category = QuickLaunchCategory.SHOPPING
  ),
  EBAY(
      title = "eBay",
      packageName = "com.ebay.mobile",
      iconUrl = "https://lh3.googleusercontent.com/zmJTC0HBAeAk9ZcCjNANsQMLv78-oc04-b9olW60XYFBj78jf3-Iuj36EghO5dS0dg=w300-rw",
      fallbackUrl = "https://www.ebay.com/",
      defaultOverallRank = 17,
      category = QuickLaunchCategory.SHOPPING
  );

  companion object {
    /**
     * Filters values() down to the given category, then sorts by rank. values() builds a new array
     * on each call, and the result is a new list each time. A category with no entries gives an
     * empty list. Example: COMMUNICATION gives ranks 7, 8, 15, 16.
     */
    fun findByCategory(category: QuickLaunchCategory): List<QuickLaunchDefault> =
      values().filter { it.category == category }
        .sortedBy { it.defaultOverallRank }
  }

  /**
   * The arguments go by position as title, packageName, iconUrl, rank, fallbackUrl, which puts the
   * fallback after the rank, unlike this enum's constructor. Because four of these slots are
   * Strings, a reordering of QuickLaunch's parameters could swap values without a compile error.
   */
  fun convertToQuickLaunch(): QuickLaunch {
    return QuickLaunch(title, packageName, iconUrl, defaultOverallRank, fallbackUrl)
  }
}
