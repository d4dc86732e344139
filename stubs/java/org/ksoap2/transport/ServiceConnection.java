// Stand-in for the ksoap2 library (not served by any registry), written from the app's calls.
package org.ksoap2.transport;

public interface ServiceConnection {
}
