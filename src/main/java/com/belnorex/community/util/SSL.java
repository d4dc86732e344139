/*
 * Gives a TLS socket factory from a context that uses the platform's default key and trust
 * managers and a new SecureRandom. Any setup failure is rethrown as an IOException that wraps the
 * cause, so callers handle a single exception type.
 */
package com.belnorex.community.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that checks the server's certificate against the platform's trusted certificates.
 */
public class SSL {

    public static SSLSocketFactory socketFactory() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null managers select the defaults: no client certificate is sent, and the server
            // chain is checked against the system trust anchors.
            context.init(null, null, new SecureRandom());
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
