package com.ai.fly.base.statistic;

import io.reactivex.functions.Consumer;

/**
 * RxJava error consumer that prints the stack trace of any non-null throwable.
 */
class ErrorStackLogger  implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
