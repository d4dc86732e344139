// Stand-in for the ksoap2 library (not served by any registry), written from the app's calls.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;

public abstract class HttpTransportSE {

    public abstract void call(String soapAction, SoapEnvelope envelope) throws IOException;

    public abstract ServiceConnection getServiceConnection();
}
