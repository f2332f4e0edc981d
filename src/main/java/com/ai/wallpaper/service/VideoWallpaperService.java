/*
 * Plays a configured video as a live wallpaper through a MediaPlayer drawn onto the wallpaper
 * surface. Each VideoEngine subscribes to a ScreenStateMonitor, a PhoneStateReceiver and EventBus
 * in onCreate and unsubscribes in onDestroy. The player is built when the surface appears and
 * released when it goes away. Loading runs startPlayback, then prepareAsync, onPrepared, seekTo(1)
 * and onSeekComplete, which starts the video only while canPlayVisible holds. The screenOff and
 * inCall flags and playbackState are shared by the callbacks that pause and resume.
 */
package com.ai.wallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.ai.wallpaper.EBSetWallpaperAgain;
import com.ai.wallpaper.R;
import com.ai.wallpaper.listener.PhoneStateReceiver;
import com.ai.wallpaper.listener.ScreenStateMonitor;
import com.ai.wallpaper.listener.TapGestureListener;
import com.ai.wallpaper.util.ScreenUtils;
import com.ai.wallpaper.util.StatsReporter;
import com.ai.wallpaper.util.VideoConfig2;
import com.ai.wallpaper.util.WallpaperUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoWallpaperService extends WallpaperService {
    /**
     * video engine
     */
    public class VideoEngine extends Engine implements
            MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
            PhoneStateReceiver.PhoneStateListener, ScreenStateMonitor.ScreenStateListener {
        /**
         * Media player instance
         */
        public MediaPlayer mediaPlayer;
        /**
         * screen state monitor instance
         */
        public ScreenStateMonitor screenMonitor;
        /**
         * phone receiver object
         */
        public PhoneStateReceiver phoneReceiver;
        /**
         * state
         */
        public boolean screenOff,inCall;
        /**
         * boolean resume needed
         */
        public boolean resumeNeeded;
        /**
         * Surface holder object
         */
        public SurfaceHolder surfaceHolder;
        /**
         * defines playback state: -1 released, 0 preparing, 1 prepared, 2 error
         */
        public int playbackState = -1;
        /**
         * destroy state
         */
        public boolean destroyed;
        
        /**
         * Receives every touch from onTouchEvent and routes double taps to TapGestureListener.
         */
        public GestureDetector gestureDetector;
        /** Resume once user present */
        @Override
        public void onUserPresent() {
            // tryResume rechecks visibility, screen, call and lock state, so a user-present event
            // while the wallpaper is hidden changes nothing.
            tryResume();
        }
        /** phone */
        @Override
        public void onPhoneRinging() {
            inCall = true;
            // Because inCall is now true, canPlayVisible fails, so no resume path restarts the
            // video until onPhoneIdle or onDeviceUnlocked clears the flag.
            suspendPlayback();
        }
        /** phone */
        @Override
        public void onPhoneOffhook() {
            inCall = true;
            suspendPlayback();
        }
        /** phone */
        @Override
        public void onPhoneIdle() {
            inCall = false;
            tryResume();
        }

        @Override
        public void onDeviceUnlocked() {
            // The call's end (onPhoneIdle) also clears inCall; screenOff is also cleared in onScreenOn.
            screenOff = false;
            inCall = false;
            tryResume();
        }
        /**
         * is playing
         * @return
         */
        public final boolean isPlaying() {
            // playbackState is checked first, so MediaPlayer.isPlaying is only asked of a player
            // that has finished preparing.
            return mediaPlayer != null && playbackState == 1
                    && mediaPlayer.isPlaying();
        }
        /**
         * has error
         * @return
         */
        public final boolean hasError() {
            return mediaPlayer != null && playbackState == 2;
        }
        /**
         * is paused
         * @return
         */
        public final boolean isPaused() {
            // This also holds for a player that prepared while the wallpaper could not play,
            // because onSeekComplete skipped start. resumePlayer can then start it later.
            return mediaPlayer != null && playbackState == 1 && !mediaPlayer.isPlaying();
        }
        /**
         * create a media player instance
         * @param surfaceHolder holder
         */
        public final void prepareSurface(SurfaceHolder surfaceHolder) {
            // The listeners are reattached on each call because a released player is replaced by a
            // new instance. The single-loop setting is read only here, when the completion
            // listener is attached.
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);

            if ( isSingleLoopEnabled())
                mediaPlayer.setOnCompletionListener(this);

            startPlayback(surfaceHolder);
        }

        public final boolean isSingleLoopEnabled() {
            return VideoConfig2.isSingleLoop();
        }
        /**
         * play visible
         * @return
         */
        public final boolean canPlayVisible() {
            // This differs from canPlayInteractive only in using !ScreenUtils.isLocked() where
            // that method uses ScreenUtils.isUnlocked().
            return isVisible() && !screenOff && !inCall && !ScreenUtils.isLocked();
        }
        /**
         * can play interactive
         * @return
         */
        public final boolean canPlayInteractive() {
            return isVisible() && !screenOff && !inCall && ScreenUtils.isUnlocked();
        }
        /**
         * pause the player
         */
        public final void pausePlayer() {
            if (isPlaying())
                mediaPlayer.pause();
        }
        /**
         * resume the player
         */
        public final void resumePlayer() {
            if (isPaused())
                mediaPlayer.start();
        }
        /**
         * suspend playback
         */
        public final void suspendPlayback() {
            if (mediaPlayer != null) {
                // The player is muted before pausing. applyVolume, reached through tryResume,
                // restores the configured volume. The page-pause report fires whenever a player
                // exists, even if it was not playing.
                mediaPlayer.setVolume(0,0);
                pausePlayer();
                StatsReporter.onPagePause("page_id_video_wallpaper_service");
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e("VWS", "onCompletion");

            // In single-loop mode, looping is off and this listener reloads the video from the
            // start through startPlayback, but only while it can play visibly. Otherwise the
            // player stays completed.
            if ( isSingleLoopEnabled() && canPlayVisible() ) {
                startPlayback(surfaceHolder);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // start, below, immediately reports the current screen state, so onScreenOn or
            // onScreenOff runs before any player exists. suspendPlayback and tryResume both
            // tolerate a null player.
            EventBus.getDefault().register(this);

            // Setting up screen state monitor
            screenMonitor = new ScreenStateMonitor(context);
            screenMonitor.start(this);
            destroyed = false;

            setOffsetNotificationsEnabled(true);

            // We need to know about incoming calls
            IntentFilter filter = new IntentFilter();
            // Call-state broadcasts reach the onPhone* callbacks, which set inCall and pause or
            // resume the video.
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            filter.addAction("android.intent.action.PHONE_STATE");
            phoneReceiver = new PhoneStateReceiver();
            phoneReceiver.setListener(this);
            VideoWallpaperService.this.registerReceiver(phoneReceiver, filter);

            gestureDetector = new GestureDetector(context,
                    new TapGestureListener(context));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            try {
                // The destroyed flag makes screenMonitor.stop, which unregisters its receiver, run
                // at most once. Its exceptions are caught so the phone receiver and EventBus are
                // still unregistered below.
                if (screenMonitor != null && !destroyed) {
                    destroyed = true;
                    screenMonitor.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (phoneReceiver != null)
                VideoWallpaperService.this.unregisterReceiver(phoneReceiver);

            EventBus.getDefault().unregister(this);

        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not follow it with
            // onCompletion. State 2 makes hasError true, and the next tryResume rebuilds the
            // player through startPlayback.
            playbackState = 2;
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mediaPlayer != null) {
                // Starting is deferred to onSeekComplete, which checks whether playback is allowed
                // at that moment.
                playbackState = 1;
                mediaPlayer.seekTo(1);
            }
        }

        @Override
        public void onScreenOff() {
            screenOff = true;
            suspendPlayback();
        }

        @Override
        public void onScreenOn() {
            try {
                screenOff = false;
                // If the keyguard is still up, nothing resumes here. The later user-present or
                // unlock event calls tryResume instead.
                if (canPlayInteractive()) {
                    tryResume();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mediaPlayer != null && canPlayVisible())
                mediaPlayer.start();
        }
        /**
         * receive message from event bus
         * @param event event
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onSetWallpaperAgain(EBSetWallpaperAgain event) {
            // Reloads the current VideoConfig2 path on the main thread, reusing the surface holder
            // saved by the last startPlayback. If no holder is saved yet, startPlayback returns
            // early.
            startPlayback(surfaceHolder);
        }
        /**
         * On surface created method
         * @param surfaceHolder holder
         */
        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);

            prepareSurface(surfaceHolder);
        }
        /**
         * On surface destroyed
         * @param holder
         */
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Once released, the player is null. The next onSurfaceCreated builds a new one
            // through prepareSurface.
            releasePlayer();
        }
        /**
         * On touch event
         * @param event
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
            
            // 如果有手势操作才开启
            if(gestureDetector != null) 
            {
                // The detector sees each event before the base Engine handles it. The event is
                // passed on either way.
                gestureDetector.onTouchEvent(event);
            }
            super.onTouchEvent(event);
        }
        /**
         * on visibilty changed method
         * @param visible visibility
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            try {
                // The monitor is updated first so its detector follows the lock state. When
                // wallpaperState is 1, a visible wallpaper is left as it is instead of resumed.
                // Any exception here is swallowed.
                screenMonitor.onVisibilityChanged(visible);
                if (canPlayVisible()) {
                    if(wallpaperState != 1) {
                    	tryResume();
                    }
                } else {
                    suspendPlayback();
                }
            } catch (Throwable t) {
            }
        }
        /**
         * releasePlayer
         */
        public final void releasePlayer() {
            if (mediaPlayer != null) {
                // playbackState -1 makes isPlaying, isPaused and hasError all false until a new
                // player is prepared.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playbackState = -1;
            }
        }
        /**
         * startPlayback
         * @param surfaceHolder surface holder
         */
        public final void startPlayback(SurfaceHolder surfaceHolder) {
            if (surfaceHolder == null) {
                return;
            }
            FileInputStream fis = null;
            try {
                String videoPath = VideoConfig2.getVideoPath();
                if (TextUtils.isEmpty(videoPath)) {
                    Toast.makeText(context, R.string.video_path_error, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // Only plain paths get a File. For a missing file the toast shows but execution
                // continues, so the FileInputStream below throws and the catch sets playbackState
                // to 2.
                File videoFile = null;
                if (!videoPath.startsWith("android.resource://")
                        && !videoPath.startsWith("content://")) {
                    videoFile = new File(videoPath);
                    if (!videoFile.exists()) {
                        Toast.makeText(context, R.string.video_file_not_exist, Toast.LENGTH_LONG)
                                .show();
                    }
                }

                this.surfaceHolder = surfaceHolder;
                // reset returns a reused player to idle so a new data source and surface can be
                // set.
                mediaPlayer.reset();
                mediaPlayer.setSurface(surfaceHolder.getSurface());

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                if (videoPath.startsWith("android.resource://")
                        || videoPath.startsWith("content://")) {
                    mediaPlayer.setDataSource(VideoWallpaperService.this, Uri.parse(videoPath));
                } else {
                    fis = new FileInputStream(videoFile);
                    mediaPlayer.setDataSource(fis.getFD());
                }

                // Looping ends up as the opposite of the single-loop setting. In single-loop mode,
                // onCompletion handles restarting instead.
                mediaPlayer.setLooping(true);
                if ( isSingleLoopEnabled() )
                    mediaPlayer.setLooping(false);

                // Preparing. onPrepared moves this to 1, and onError moves it to 2.
                playbackState = 0;

                mediaPlayer.prepareAsync();

                applyVolume();

                if(fis != null) {
                    fis.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                playbackState = 2;
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }
        /**
         * try resume the media player
         */
        public final void tryResume() {
            // Nothing happens unless playback is allowed. With resumeNeeded false, a paused player
            // gets its volume back and restarts, and an errored one is reloaded. With resumeNeeded
            // true, the video is fully reloaded and the flag is cleared, but only when a player
            // exists. The page-resume report fires in every allowed case.
            if (canPlayVisible()) {
                if (resumeNeeded == false) {
                    if (mediaPlayer != null) {
                        applyVolume();
                        resumePlayer();
                    }
                    if (hasError()) {
                        startPlayback(surfaceHolder);
                    }
                } else {
                    if (mediaPlayer != null) {
                        startPlayback(surfaceHolder);
                        resumeNeeded = false;
                    }
                }

                StatsReporter.onPageResume("page_id_video_wallpaper_service");
            }
        }
        /**
         * apply volume of the speaker
         */
        public final void applyVolume() {
            // Both channels get the same level from VideoConfig2. WallpaperUtils.init runs first
            // when a context is set.
            if (mediaPlayer != null) {
                if (context != null)
                    WallpaperUtils.init(context);
                float mute = VideoConfig2.getVolume();
                mediaPlayer.setVolume(mute, mute);
            }
        }
    }
    /**
     * wallpaper state
     */
    public int wallpaperState = 0;
    /**
     * context instance
     */
    public Context context;
    /**
     * Create wallpaper engine.
     */
    @Override
    public Engine onCreateEngine() {
        // Engines read this field in onCreate, so it is assigned before each engine is created.
        context = this;
        return new VideoEngine();
    }
    /**
     * on service destroy method
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the service's destruction as a stats event after the framework cleanup.
        StatsReporter.onEvent("PluginWallpaperServiceDestroy");
    }
}
