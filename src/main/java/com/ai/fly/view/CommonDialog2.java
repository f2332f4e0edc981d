package com.ai.fly.view;

import android.app.Dialog;

/** A helper that owns a dialog and hands it out, so timers and callers can reach the window. */
public interface CommonDialog2 {

    Dialog getDialog();
}
