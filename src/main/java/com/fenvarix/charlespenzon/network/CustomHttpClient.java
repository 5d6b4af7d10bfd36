/*
 * DefaultHttpClient whose https scheme on port 443 uses the standard SSL socket factory with
 * CustomHostnameVerifier installed.
 */
package com.fenvarix.charlespenzon.network;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomHttpClient extends DefaultHttpClient {
    public CustomHttpClient() {
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        //set the hostname verifier to our custom verifier
        socketFactory.setHostnameVerifier(new CustomHostnameVerifier());

        //register our socketFactory on port 443
        Scheme scheme = new Scheme("https", socketFactory, 443);
        // Registering under the name "https" replaces the registry's existing https scheme.
        getConnectionManager().getSchemeRegistry().register(scheme);
    }
}
