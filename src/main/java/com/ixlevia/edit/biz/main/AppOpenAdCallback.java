/*
 * Handles app-open ad state: a shown ad reports an "OpenAdShow" event with value "Hot" to
 * StatReporter, while the close and failure callbacks record nothing.
 */
package com.ixlevia.edit.biz.main;

import modules.common.adapi.appopen.AdStateListener;
import modules.common.base.util.stat.StatReporter;

import j.e0;
import j.o2.v.f0;

import q.e.a.c_2;

@e0
public final class AppOpenAdCallback implements AdStateListener {

    @Override
    public void onAdShown() {
        StatReporter.getInstance().onEvent("OpenAdShow", "Hot");
    }


    @Override
    public void onAdClosed() {
    }


    @Override
    public void onAdFailed(@c_2 String errorCode, @c_2 String errorMsg) {
        f0.e(errorCode, "code");
        f0.e(errorMsg, "msg");

    }
}
