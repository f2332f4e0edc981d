/*
 * Plain holder pairing a push token with whether it has been uploaded; both fields are public and
 * mutable, so the getters only read them.
 */
package com.yy.pushsvc.util;

/**
 * 该类表示用户上传token的状态
 */
public class TokenUploadState {

    public String token;
    public boolean isUploaded;

    public TokenUploadState(String token, boolean isUploaded) {
        this.token = token;
        this.isUploaded = isUploaded;
    }

    public boolean getIsUploaded() {

        return isUploaded;
    }

    public String getToken() {
        return token;
    }
}
