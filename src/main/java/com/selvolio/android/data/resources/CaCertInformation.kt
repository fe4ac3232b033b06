package com.selvolio.android.data.resources

/**
 * The brand's CA certificate as PEM text, which CertificateManager parses as X.509.
 */
class CaCertInformation(val cert: String)
