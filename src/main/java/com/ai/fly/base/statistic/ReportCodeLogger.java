package com.ai.fly.base.statistic;

import com.dralavo.log.Logger;

import io.reactivex.functions.Consumer;

/**
 * RxJava success consumer that writes each report result code to the debug log.
 */
class ReportCodeLogger implements Consumer<Integer> {
    @Override
    public void accept(Integer integer) throws Exception {
        Logger.debug("code:::" + integer);
    }
}
