// Stand-in for the YY transvod download SDK (com.yy.transvod.download.DownloadManager): the video preload manager.
// It keeps its settings and listener; it preloads nothing.
package com.yy.transvod.download;

public class DownloadManager implements IDownloadManager {
    public final DownloadManagerConfigure configure;
    private OnEventListener listener;

    public DownloadManager(DownloadManagerConfigure configure) {
        this.configure = configure;
    }

    @Override
    public void setEventListener(OnEventListener listener) {
        this.listener = listener;
    }
}
