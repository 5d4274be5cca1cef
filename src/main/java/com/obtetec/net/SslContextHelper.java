/*
 * Builds TLS trust material from X.509 certificate files or streams and turns it into an
 * SSLContext. Certificates are parsed by readCert or readCertList and stored as trusted entries in
 * a fresh in-memory KeyStore by buildKeyStore. That store is wrapped in UnifiedTrustManager, which
 * accepts a peer chain if either the JVM's default trust store or the local store validates it.
 * trustSslContext ties these steps together and logs the protocols and cipher suites the resulting
 * context supports. Every method is static, and no state is kept between calls.
 */
package com.obtetec.net;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslContextHelper {
    /**
     * Opens the named file, delegates to the stream overload, then closes the stream, so the
     * caller never handles the stream.
     */
    public static SSLContext trustSslContext(String certFileName) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, CertificateException {
        InputStream certStream = new BufferedInputStream(new FileInputStream(certFileName));
        SSLContext sslContext = trustSslContext(certStream);
        certStream.close();
        return sslContext;
    }

    /**
     * Every certificate in the stream becomes a trust anchor. No key managers are passed to init,
     * so the context presents no client certificate of its own, and a null SecureRandom lets the
     * provider choose its default source.
     */
    public static SSLContext trustSslContext(InputStream certStream) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, CertificateException, IOException {
        SSLContext sslContext = null;
        // The stream is fully consumed here, so a parse error is thrown before any protocol
        // lookup.
        KeyStore kStore = SslContextHelper.buildKeyStore(SslContextHelper.readCertList(certStream));
        // Prefer the newest protocol available, falling back to older ones
        try {
            sslContext = SSLContext.getInstance("TLSv1.2");
            L.msg("sslConext with TLSv1.2 support\n");
        } catch (Exception e) {};
        // Each fallback runs only when every earlier getInstance threw, so the first protocol name
        // the provider knows wins, and the message after it records which one.
        if (sslContext == null) try {
            sslContext = SSLContext.getInstance("TLSv1.1");
            L.msg("sslConext with TLSv1.1 support\n");
        } catch (Exception e) {};
        if (sslContext == null) try {
            sslContext = SSLContext.getInstance("TLS");
            L.msg("sslConext with TLS support\n");
        } catch (Exception e) {};
        L.msg("sslContext created\n");
        UnifiedTrustManager utm = new UnifiedTrustManager(kStore);
        L.msg("trustManager %s\n", utm);
        // init must come before getSupportedSSLParameters or any socket factory use, because an
        // uninitialised SSLContext throws IllegalStateException from those calls.
        sslContext.init(null, new TrustManager[]{utm}, null);
        SSLParameters sslParameters = sslContext.getSupportedSSLParameters();
        String[] protocols = null;
        if (sslParameters != null) protocols = sslParameters.getProtocols();
        if (protocols != null) {
            for (int i = 0; i < protocols.length; i++) {
                L.msg("proto[%d] %s\n", i, protocols[i]);
            }
        }
        String[] cipherSuites = null;
        if (sslParameters != null) cipherSuites = sslParameters.getCipherSuites();
        if (cipherSuites != null) {
            for (int i = 0; i < cipherSuites.length; i++) {
                L.msg("cipherSuites[%d] %s\n", i, cipherSuites[i]);
            }
        }
        return sslContext;
    }

    public static KeyStore buildKeyStore(String certFileName) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        List<Certificate> cert = SslContextHelper.readCertList(certFileName);
        KeyStore ks = buildKeyStore(cert);
        return ks;
    }

    public static KeyStore buildKeyStore(InputStream certStream) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        List<Certificate> cert = SslContextHelper.readCertList(certStream);
        KeyStore ks = buildKeyStore(cert);
        return ks;
    }

    public static KeyStore buildKeyStore(Certificate cert) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream initialises an empty store; setCertificateEntry throws
        // KeyStoreException on a store that was never loaded.
        keyStore.load(null, null);
        // The fixed alias "ca" means this overload always yields a store with exactly one entry.
        keyStore.setCertificateEntry("ca", cert);
        return keyStore;
    }

    public static KeyStore buildKeyStore(List<Certificate> cert) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(null, null);
        // Aliases are "ca" plus the list index, so three certificates become ca0, ca1 and ca2, and
        // duplicates in the list do not overwrite each other. An empty list yields an empty store.
        int count = cert.size();
        for (int i = 0; i < count; i++) {
            keyStore.setCertificateEntry("ca" + i, cert.get(i));
        }
        return keyStore;
    }

    /**
     * Parses certificates until the stream reports no more available bytes and returns only the
     * last one parsed, or null when the stream is null or already empty.
     */
    public static Certificate readCert(InputStream inputStream)
            throws CertificateException,
            IOException {

        Certificate ca = null;
        if (inputStream == null)return null;
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // available() reports bytes readable without blocking, so the loop relies on the whole
        // input being local or buffered, as with a file.
        while (inputStream.available() > 0) {
            ca = cf.generateCertificate(inputStream);
            // The cast holds because an X.509 factory produces X509Certificate objects; the
            // subject is printed for every certificate, not just the returned one.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        }
        return ca;
    }

    public static Certificate readCert(String certFileName)
            throws CertificateException,
            IOException {

        InputStream caInput = new BufferedInputStream(new FileInputStream(certFileName));
        Certificate ca = SslContextHelper.readCert(caInput);
        caInput.close();
        return ca;
    }

    /**
     * Uses the same parsing loop as readCert but keeps every certificate in input order. A null
     * stream gives null, while an empty stream gives an empty list.
     */
    public static List<Certificate> readCertList(InputStream inputStream)
            throws CertificateException,
            IOException {

        List<Certificate> caList = null;
        Certificate ca = null;

        if (inputStream == null) return null;
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        caList = new ArrayList<Certificate>();
        while (inputStream.available() > 0) {
            ca = cf.generateCertificate(inputStream);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            caList.add(ca);
        }
        return caList;
    }

    public static List<Certificate> readCertList(String certFileName)
            throws CertificateException,
            IOException {

        InputStream caInput = new BufferedInputStream(new FileInputStream(certFileName));
        List<Certificate> caList = SslContextHelper.readCertList(caInput);
        caInput.close();
        return caList;
    }

    // Trusts certificates accepted by either the system default trust store or the local key store
    private static class UnifiedTrustManager implements X509TrustManager {
        /**
         * mDefaultTrustManager checks against the JVM default trust anchors, and
         * mLocalTrustManager checks against the store passed to the constructor.
         */
        private X509TrustManager mDefaultTrustManager;
        private X509TrustManager mLocalTrustManager;
        private X509Certificate[] mAcceptedIssuers;

        public UnifiedTrustManager(KeyStore localKeyStore) throws KeyStoreException {
            try {
                // A null KeyStore makes TrustManagerFactory fall back to the platform's default
                // trust anchors.
                mDefaultTrustManager = createTrustManager((KeyStore) null);
                L.msg("mDefaultTrustManager %s\n", mDefaultTrustManager);
                mLocalTrustManager = createTrustManager(localKeyStore);
                L.msg("mLocalTrustManager %s\n", mLocalTrustManager);
                // Accepted issuers are concatenated with the default ones first. For example, 140
                // default and 2 local issuers give an array of 142, with the local ones at indexes
                // 140 and 141.
                X509Certificate[] first = mDefaultTrustManager.getAcceptedIssuers();
                X509Certificate[] second = mLocalTrustManager.getAcceptedIssuers();
                mAcceptedIssuers = new X509Certificate[first.length + second.length];
                System.arraycopy(first, 0, mAcceptedIssuers, 0, first.length);
                System.arraycopy(second, 0, mAcceptedIssuers, first.length, second.length);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the first X509TrustManager the factory produces for the store, or null if none
         * implements that interface.
         */
        private X509TrustManager createTrustManager(KeyStore store) throws NoSuchAlgorithmException, KeyStoreException {
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(store);
            TrustManager tms[] = tmf.getTrustManagers();
            for (int i = 0; i < tms.length; i++) {
                if (tms[i] instanceof X509TrustManager) {
                    return (X509TrustManager) tms[i];
                }
            }
            return null;
        }


        /**
         * Any exception from the default check, not only CertificateException, triggers the local
         * check. The chain is accepted if the local check returns normally; otherwise the local
         * manager's exception reaches the caller.
         */
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                mDefaultTrustManager.checkServerTrusted(chain, authType);
            } catch (Exception ce) {
                L.msg("mDefault: ",ce);
                mLocalTrustManager.checkServerTrusted(chain, authType);
            }
        }

        /**
         * Client chains follow the same default-then-local order as server chains.
         */
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                mDefaultTrustManager.checkClientTrusted(chain, authType);
            } catch (Exception ce) {
                L.msg("mDefault: ",ce);
                mLocalTrustManager.checkClientTrusted(chain, authType);
            }
        }

        /**
         * Returns the array built once in the constructor, not a copy.
         */
        public X509Certificate[] getAcceptedIssuers() {
            return mAcceptedIssuers;
        }
    }
}
