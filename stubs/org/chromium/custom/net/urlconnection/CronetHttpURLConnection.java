// Stand-in for Cronet's HttpURLConnection: never made here, since the engine stand-in cannot be
// built; it exists for the push core's QUIC branch to compile and fails if opened.
package org.chromium.custom.net.urlconnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.chromium.custom.net.ExperimentalCronetEngine;

public class CronetHttpURLConnection extends HttpURLConnection {
    public CronetHttpURLConnection(URL url, ExperimentalCronetEngine engine) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
        throw new IOException("no Cronet engine");
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }
}
