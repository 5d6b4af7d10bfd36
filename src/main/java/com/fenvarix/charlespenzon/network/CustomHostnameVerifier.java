/*
 * Implements Apache's X509HostnameVerifier so that the socket and session checks defer to the
 * platform's default HttpsURLConnection hostname verifier.
 */
package com.fenvarix.charlespenzon.network;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CustomHostnameVerifier implements X509HostnameVerifier {

    @Override
    public void verify(String host, SSLSocket socket) throws IOException {
        // Check the connected socket's session with the platform default verifier
        if (!verify(host, socket.getSession())) {
            // The Apache interface signals failure only by throwing, so a false result is turned
            // into an SSLException that aborts the connection.
            throw new SSLException("Hostname verification failed for " + host);
        }
    }

    @Override
    public void verify(String host, X509Certificate certificate) throws SSLException {

    }

    @Override
    public void verify(String host, String[] commonNames, String[] subjectAlts)
            throws SSLException {

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean verify(String host, SSLSession session) {
        // The default is looked up on every call, so a verifier installed later through
        // setDefaultHostnameVerifier is picked up.
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        return hv.verify(host, session);

    }

}
