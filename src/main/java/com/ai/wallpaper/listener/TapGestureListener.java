package com.ai.wallpaper.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This class defines what to do when a user performs a double tap on the wallpaper
 *
 */
public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * context object
     */
    public Context context;
    /**
     * constructor
     * @param context context object
     */
	public TapGestureListener(Context context) {
	    this.context = context;
	}
    /**
     * On double tap method
     */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
	    // Returning false leaves the double tap unconsumed; nothing else is done with it.
	    return false;
	}

}
