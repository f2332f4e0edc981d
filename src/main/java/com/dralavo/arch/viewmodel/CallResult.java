package com.dralavo.arch.viewmodel;

import com.dralavo.arch.repository.DataFrom;

/**
 * The outcome of a view-model call: the data of one emission, or the error that ended the call.
 * ApiResult, Event, NetResult, ViewModelResult and DefaultDavinciService name this class too.
 */
public class CallResult<T> {
    private final T data;
    private final Throwable error;
    private final DataFrom from;

    public CallResult(T data, Throwable error, DataFrom from) {
        this.data = data;
        this.error = error;
        this.from = from;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    public DataFrom getFrom() {
        return from;
    }

    public DataFrom getDataFrom() {
        return from;
    }

    public T getResult() {
        return data;
    }

    public T getBody() {
        return data;
    }

    public Throwable getThrowable() {
        return error;
    }
}
