// Stand-in for TopOn's ATNativePrepareInfo: the views that prepare() registers.
package com.anythink.nativead.api;

import android.view.View;

public class ATNativePrepareInfo {
    private View closeView;

    public View getCloseView() {
        return closeView;
    }

    public void setCloseView(View closeView) {
        this.closeView = closeView;
    }
}
