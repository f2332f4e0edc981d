/*
 * Pairs a token string with whether it has been uploaded. Both fields are public and mutable, and
 * each has a plain getter.
 */
package com.yy.pushsvc.model;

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
