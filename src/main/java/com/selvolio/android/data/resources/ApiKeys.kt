package com.selvolio.android.data.resources

/**
 * The brand's SDK keys: the Cognito identity pool for log uploads, the support SDK's beacon id,
 * and the Amplitude and AppsFlyer keys.
 */
class ApiKeys(val awsCognito: String, val melvinia: String, val amplitude: String, val appsFlyer: String)
