// Stand-in for the ksoap2 library (not served by any registry), written from the app's calls.
package org.ksoap2.transport;

import javax.net.ssl.SSLSocketFactory;

public class HttpsServiceConnectionSE implements ServiceConnection {

    SSLSocketFactory sslSocketFactory;

    HttpsServiceConnectionSE() {
    }

    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }
}
