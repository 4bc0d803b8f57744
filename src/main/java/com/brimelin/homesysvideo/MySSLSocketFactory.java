/*
 * An HTTP-client SSL socket factory whose sockets come from its own TLS context. That context
 * checks a server chain first with the platform's default trust manager, and only when that
 * rejects it, with the KeyStore passed to the constructor. The constructor builds both trust
 * managers and sets up the context. Both createSocket overrides then draw from it, and the layered
 * one also applies the inherited hostname verifier.
 */
package com.brimelin.homesysvideo;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory

{
    /**
     * Usable only after the constructor finishes init; until then, creating sockets from it fails.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
    {
        super(truststore);

        // TrustManagerFactory.init with a null KeyStore loads the platform's default trust store.
        final X509TrustManager systemTm = trustManagerFor(null);
        final X509TrustManager storeTm = truststore != null ? trustManagerFor(truststore) : null;

        TrustManager tm = new X509TrustManager()
        {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                try{ systemTm.checkServerTrusted(chain, authType); }
                catch(CertificateException e)
                {
                    // With no custom store, a system rejection is rethrown with the original
                    // exception as its cause.
                    if (storeTm == null) throw new CertificateException("Certificate not valid or trusted.", e);
                    storeTm.checkServerTrusted(chain, authType);
                }
            }

            public X509Certificate[] getAcceptedIssuers(){ return null; }
        };

        // Null key managers mean no client certificate is offered; a null SecureRandom uses the
        // default source.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    /**
     * Returns the first X509TrustManager the factory produces, and throws KeyStoreException if
     * there is none.
     */
    private static X509TrustManager trustManagerFor(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException
    {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        for (TrustManager t : tmf.getTrustManagers())
            if (t instanceof X509TrustManager) return (X509TrustManager) t;
        throw new KeyStoreException("No X509TrustManager available.");
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
    {
        Socket s = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Wraps an already connected socket, then checks the host name with the inherited
        // verifier, which throws on a mismatch.
        getHostnameVerifier().verify(host, (SSLSocket) s);
        return s;
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return sslContext.getSocketFactory().createSocket();
    }
}
