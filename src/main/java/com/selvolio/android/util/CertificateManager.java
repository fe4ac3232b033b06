/*
 * Holds one X.509 certificate, parsed from a string the app's resource provider supplies, plus the
 * platform CA key store, and uses them to check whether the certificate is installed and to ask
 * the user to install it. The single shared instance is built on the first getInstance call, so
 * later contexts never change the certificate. Installing first opens the KeyChain install screen.
 * Only if that throws does it write the certificate to a file and open it with ACTION_VIEW through
 * a FileProvider URI; both routes use the caller's request code.
 */
package com.selvolio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.security.KeyChain;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.FileProvider;

import com.selvolio.android.VpnApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class CertificateManager {
    private static final String CERT_TYPE = "X.509";
    private static final String CERT_STORE_NAME = "AndroidCAStore";
    private static final String CERT_MIME_TYPE = "application/x-x509-ca-cert";

    private final KeyStore store;
    private final Certificate certificate;

    private static CertificateManager instance;

    /**
     * Synchronized so two threads calling first cannot each build an instance; a parse failure in
     * the constructor propagates as RuntimeException and leaves instance null, so the next call
     * tries again.
     */
    public static synchronized CertificateManager getInstance(Context context) {
        if (instance == null) {
            ResourceProvider resourceProvider = VpnApplication.Companion.getResourceProvider(context);
            instance = new CertificateManager(resourceProvider.getCertInformation().getCert());
        }
        return instance;
    }

    private CertificateManager(final String certificateData) {
        try {
            store = KeyStore.getInstance(CERT_STORE_NAME);
            // The key store must be loaded before use; loading with a null stream and password
            // just initialises it, and without this getCertificateAlias would throw
            // KeyStoreException, which getCertAlias turns into null.
            store.load(null, null);
            final CertificateFactory certificateFactory = CertificateFactory.getInstance(CERT_TYPE);
            // getBytes uses the platform default charset; the X.509 factory accepts the
            // certificate as PEM text or DER bytes.
            final InputStream certificateStream = new ByteArrayInputStream(certificateData.getBytes());
            certificate = certificateFactory.generateCertificate(certificateStream);
        } catch (final KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @VisibleForTesting
    CertificateManager(final KeyStore store, final Certificate certificate) {
        this.store = store;
        this.certificate = certificate;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * True when any entry in the store matches the certificate; a store error also reads as not
     * installed.
     */
    public boolean isCertificateInstalled() {
        final String certAlias = this.getCertAlias(store, certificate);

        return certAlias != null;
    }

    public void installCertificate(final Activity activity, final int code, final String fileName) {
        // Returns once the KeyChain screen has been started; the file route runs only when
        // building or starting that intent threw.
        if (this.installWithKeychain(activity, code)) return;

        // Fallback: write the certificate to a file and let a viewer app install it
        try {
            final File tempFile = new File(activity.getFilesDir(), fileName);
            InputStream input = new ByteArrayInputStream(this.certificate.getEncoded());
            FileOutputStream output = new FileOutputStream(tempFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }

            output.close();
            input.close();

            final Intent keyChainIntent = new Intent();
            keyChainIntent.setAction(Intent.ACTION_VIEW);
            final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", tempFile);

            final PackageManager pm = activity.getPackageManager();
            for (ResolveInfo resolveInfo : pm.queryIntentActivities(keyChainIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                activity.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            keyChainIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            keyChainIntent.setDataAndType(uri, CERT_MIME_TYPE);

            activity.startActivityForResult(keyChainIntent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    String getCertAlias(final KeyStore store, final Certificate certificate) {
        try {
            return store.getCertificateAlias(certificate);
        } catch (final KeyStoreException e) {
            return null;
        }
    }

    private boolean installWithKeychain(final Activity activity, final int code) {
        try {
            final Intent keyChainIntent = KeyChain.createInstallIntent();
            keyChainIntent.putExtra(KeyChain.EXTRA_CERTIFICATE, this.certificate.getEncoded());
            keyChainIntent.putExtra(KeyChain.EXTRA_NAME, "VPN Certificate");
            activity.startActivityForResult(keyChainIntent, code);
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
