// Stand-in for the YY transvod download SDK (com.yy.transvod.download.OnEventListener): the download manager's events.
package com.yy.transvod.download;

public interface OnEventListener {
    void onConnectivityChanged(boolean isConnected);
}
