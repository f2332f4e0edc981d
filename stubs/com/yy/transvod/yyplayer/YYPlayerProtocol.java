// Stand-in for the YY transvod player SDK (com.yy.transvod.yyplayer.YYPlayerProtocol): the small-video player. It
// decodes and renders nothing; it keeps the source, the play state and a TextureView to show, and refuses a source
// that is neither http(s) nor an existing file.
package com.yy.transvod.yyplayer;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public interface YYPlayerProtocol {
    long getPlayerUID();

    void setOnMessageWrapperListener(OnMessageListenerWrapper listener);

    void setDisplayMode(int mode);

    void setCacheTime(int ms);

    Object getPlayerView();

    void initPlayerLog(String dir, String name);

    void clearRender();

    void playUrl(String url, UrlOption option);

    boolean isPlaying();

    void pausePlay();

    String getPlayingUrl();

    long getTime();

    void play();

    void stopPlay();

    class PlayerConfig {
        public String mGslbAppId = "";
        public String mDeviceId = "";
        public String mLocalize = "";
        public String mCacheDir = "";
        public boolean mIsTextureView = false;
    }

    class Factory {
        private static final AtomicLong IDS = new AtomicLong();

        public static YYPlayerProtocol createYYPlayer(Context context, Object extra, PlayerConfig config) {
            return new Player(context, config);
        }
    }

    /** The stand-in player. */
    final class Player implements YYPlayerProtocol {
        private final long uid = Factory.IDS.incrementAndGet();
        private final View view;
        private String url;
        private boolean playing;

        Player(Context context, PlayerConfig config) {
            view = config != null && config.mIsTextureView ? new TextureView(context) : new View(context);
        }

        @Override public long getPlayerUID() { return uid; }
        @Override public void setOnMessageWrapperListener(OnMessageListenerWrapper listener) {}
        @Override public void setDisplayMode(int mode) {}
        @Override public void setCacheTime(int ms) {}
        @Override public Object getPlayerView() { return view; }
        @Override public void initPlayerLog(String dir, String name) {}
        @Override public void clearRender() {}

        @Override
        public void playUrl(String url, UrlOption option) {
            this.url = url;
            play();
        }

        @Override public boolean isPlaying() { return playing; }
        @Override public void pausePlay() { playing = false; }
        @Override public String getPlayingUrl() { return url; }
        @Override public long getTime() { return 0; }

        @Override
        public void play() {
            playing = url != null && (url.startsWith("http") || new File(url).isFile());
        }

        @Override public void stopPlay() { playing = false; }
    }
}
