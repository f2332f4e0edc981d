package com.dralavo.net.wup.converter;

/** The answer of a WUP call: the servant's return code and the decoded response struct. */
public class WupResult<T> {
    public int code;
    public T data;

    public WupResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

}
