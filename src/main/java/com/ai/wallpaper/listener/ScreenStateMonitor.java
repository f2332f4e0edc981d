package com.ai.wallpaper.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.ai.wallpaper.util.DeviceUtils2;
import com.ai.wallpaper.util.ScreenUtils;

/**
 * Screen State monitor
 *
 */
public class ScreenStateMonitor {
    /**
     * Screen receiver
     */
    public class ScreenReceiver extends BroadcastReceiver {
        public ScreenReceiver() {
        }
        /**
         * last actino
         */
        public String lastAction = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            // lastAction is recorded for every broadcast, even when no listener is set.
            lastAction = intent.getAction();
            if (listener != null) {
                if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                    // USER_PRESENT already reports the unlock, so the detector is switched off
                    // before notifying.
                    onResume();
                    listener.onUserPresent();
                    // On devices where needsWorkaround() holds, the event is sent again 1000 ms
                    // later; stop() removes that pending post.
                    if (ScreenStateMonitor.this.needsWorkaround()) {
                        // Dispatch the user present event once more after a delay
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUserPresent();
                            }
                        }, 1000);
                    }
                }
            }
        }
    }
    /**
     * Screen state listener interface
     */
    public interface ScreenStateListener{
        void onUserPresent();
        void onScreenOn();
        void onScreenOff();
    }
    /**
     * register screen receiver
     */
    public final void registerScreenReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the constructor's context; stop() unregisters it, and unregisterReceiver
        // throws if this never ran.
        context.registerReceiver(receiver, filter);
    }
    /**
     * a screen receiver instance
     */
    public ScreenReceiver receiver;
    /**
     * context handler
     */
    public Context context;
    /**
     * handler
     */
    public Handler handler = new Handler();
    /**
     * a listener
     */
    public ScreenStateListener listener;
    /**
     * whether the screen state detector is supported
     */
    public boolean enabled = false;
    /**
     * a screen detector instance
     */
    public ScreenStateDetector detector;
    /**
     * constructor
     * @param context
     */
    public ScreenStateMonitor(Context context){
        this.context = context;
        receiver = new ScreenReceiver();
        // screenCallback is a field initializer, so it is already set when setupDetector runs
        // here.
        setupDetector();
    }
    /**
     * check is supported
     * @return checked result
     */
    public static boolean isSupported(){
        return DeviceUtils2.isDetectorSupported();
    }
    /**
     * check is needs workaroung
     * @return boolean value
     */
    public boolean needsWorkaround() {
        // True only for affected devices on API level 25 or lower.
        return DeviceUtils2.isAffectedDevice() && Build.VERSION.SDK_INT <= 25;
    }

    public void onPause(){
        if(enabled) {
            if(detector != null){
                detector.release();
            }
        }
    }
    /**
     * dispatch screen state
     */
    public final void dispatchScreenState() {
        // Sends the current screen state once, so the listener starts in sync without waiting for
        // a broadcast.
        if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            if (listener != null) {
                listener.onScreenOn();
            }
        } else if(listener != null) {
            listener.onScreenOff();
        }
    }
    /**
     * setup detector
     */
    public final void setupDetector() {
        // enabled is fixed at construction; detector stays null when unsupported, and every
        // detector call is guarded by enabled.
        enabled = isSupported();
        if (enabled) {
            // if supported we create a detector object and set a screen state callback
            detector = new ScreenStateDetector();
            detector.setCallback(screenCallback);
        }
    };
    /**
     * screen callback
     */
    public ScreenStateDetector.ScreenStateCallback screenCallback = new ScreenStateDetector.ScreenStateCallback() {

        @Override
        public void onStateChanged(int state) {
            // The detector is switched off before notifying, so one unlock gives one user-present
            // event; nothing is sent while locked or without a listener.
            if (ScreenUtils.isUnlocked() && listener != null) {
                // Disable the detector and dispatch a user present event
                detector.disable();
                listener.onUserPresent();
            }
        }

    };
    /**
     * on resume method
     */
    public void onResume(){
        if(enabled) {
            if(detector != null){
                detector.disable();
            }
        }
    }

    /**
     * The listener is stored before registering and dispatching so it gets the first state.
     */
    public void start(ScreenStateListener listener){
        this.listener = listener;
        registerScreenReceiver();
        dispatchScreenState();
    }
    /**
     * on visibility changed
     */
    public void onVisibilityChanged(boolean isVisible) {
        // The detector only runs while the wallpaper is visible and the screen is locked.
        if (enabled) {
            if (isVisible) {
                if (ScreenUtils.isLocked()) {
                    // If the screen is currently locked - turn on the detector.
                    detector.enable();
                } else
                    // Otherwise turn the detector off.
                    detector.disable();
            } else
                // If the window becomes invisible just disable the detector completely
                detector.disable();
        }
    }
    /**
     * stop monitoring
     */
    public void stop(){

        // Pending delayed user-present posts are dropped before the receiver goes away.
        handler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(receiver);
        this.onPause();
    }

}
