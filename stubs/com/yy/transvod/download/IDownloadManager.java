// Stand-in for the YY transvod download SDK (com.yy.transvod.download.IDownloadManager): the download manager's settings.
package com.yy.transvod.download;

import android.content.Context;

public interface IDownloadManager {
    void setEventListener(OnEventListener listener);

    class DownloadManagerConfigure {
        public final String appId, deviceId, country, cacheDir;
        public final Context context;

        public DownloadManagerConfigure(String appId, String deviceId, String country, String cacheDir, Context context, Object extra, CronetConfig cronet) {
            this.appId = appId;
            this.deviceId = deviceId;
            this.country = country;
            this.cacheDir = cacheDir;
            this.context = context;
        }
    }
}
