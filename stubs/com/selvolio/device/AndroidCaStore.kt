/*
 * Stand-in for the device's CA certificate store: the "AndroidCAStore" KeyStore that
 * CertificateManager reads, and the system certificate installer that KeyChain's install intent
 * opens. The JVM under Robolectric has neither. The host (a test, or the start command) calls
 * register() to add the store as a security provider, and install(intent) when it plays the
 * installer's part. Every KeyStore instance shares one set of certificates, as on a device.
 */
package com.selvolio.device

import android.content.Intent
import android.security.KeyChain
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Collections
import java.util.Date
import java.util.Enumeration

object AndroidCaStore {
    private const val PROVIDER_NAME = "AndroidCAStoreStandIn"
    private val certificates = LinkedHashMap<String, Certificate>()

    /** Adds the store as a provider, and empties it. */
    fun register() {
        // Starts empty: unlike a device, the store lists no system: certificates.
        synchronized(certificates) { certificates.clear() }
        Security.removeProvider(PROVIDER_NAME)
        Security.addProvider(StoreProvider())
    }

    /** Does what the system installer does with KeyChain's install intent: stores its certificate. */
    fun install(intent: Intent) {
        val der = intent.getByteArrayExtra(KeyChain.EXTRA_CERTIFICATE)!!
        val certificate = CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream())
        // The alias is "user:" and the hashCode in hex; a device names user certificates by
        // subject hash and an index, as "user:<hash>.0".
        synchronized(certificates) { certificates["user:" + certificate.hashCode().toString(16)] = certificate }
    }

    class StoreProvider : Provider(PROVIDER_NAME, 1.0, "The device's CA store") {
        init {
            put("KeyStore.AndroidCAStore", Store::class.java.name)
        }
    }

    /** Certificate entries only, added through install(); load() takes no file. */
    class Store : KeyStoreSpi() {
        private fun <T> read(block: (Map<String, Certificate>) -> T): T = synchronized(certificates) { block(certificates) }

        override fun engineGetCertificate(alias: String): Certificate? = read { it[alias] }
        override fun engineGetCertificateAlias(cert: Certificate): String? = read { map -> map.keys.firstOrNull { map[it] == cert } }
        override fun engineAliases(): Enumeration<String> = read { Collections.enumeration(it.keys.toList()) }
        override fun engineContainsAlias(alias: String): Boolean = read { it.containsKey(alias) }
        override fun engineSize(): Int = read { it.size }
        override fun engineIsCertificateEntry(alias: String): Boolean = engineContainsAlias(alias)
        override fun engineIsKeyEntry(alias: String): Boolean = false
        override fun engineGetKey(alias: String, password: CharArray?): Key? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
                throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
                throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }
}
