package com.dralavo.arch.viewmodel;

import com.dralavo.arch.repository.DataFrom;

/**
 * The outcome of a view-model call: the data of one emission, or the error that ended the call.
 * ApiResult, Event, NetResult, ViewModelResult and DefaultDavinciService name this class too.
 */
public class CallResult<T> {
    private final T value;
    private final Throwable failure;
    private final DataFrom source;

    public CallResult(T data, Throwable error, DataFrom from) {
        this.value = data;
        this.failure = error;
        this.source = from;
    }

    public T getData() {
        return value;
    }

    public Throwable getError() {
        return failure;
    }

    public DataFrom getFrom() {
        return source;
    }

    public DataFrom getDataFrom() {
        return source;
    }

    public T getResult() {
        return value;
    }

    public T getBody() {
        return value;
    }

    public Throwable getThrowable() {
        return failure;
    }
}
