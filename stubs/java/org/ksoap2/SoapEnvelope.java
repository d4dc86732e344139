// Stand-in for the ksoap2 library (not served by any registry), written from the app's calls.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {

    public static final int VER10 = 100;

    // Used by the transport: write the request, read the reply.
    public abstract void write(OutputStream out) throws IOException;

    public abstract void parse(InputStream in) throws IOException;
}
