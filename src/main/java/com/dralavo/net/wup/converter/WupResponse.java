package com.dralavo.net.wup.converter;

/** A WupResult under the name that some callers use; the converter always builds this one. */
public class WupResponse<T> extends WupResult<T> {
    public WupResponse(int code, T data) {
        super(code, data);
    }
}
