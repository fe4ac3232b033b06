package com.selvolio.android.data.resources

/**
 * Where the user gets help: the support address for e-mails and the privacy policy page.
 */
class GetHelpLinks(val supportEmail: String, val privacyPolicy: String)
