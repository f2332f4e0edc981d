// Stand-in for the overseas sign-in SDK (Google and Facebook accounts): the answer of a sign-in.
package com.dralavo.overseaaccount.entity;

public final class AccountLoginResult {
    public enum ResultCode { SUCCESS, CANCEL, FAIL }

    public static final class Account {
        public final String unionId;

        public Account(String unionId) {
            this.unionId = unionId;
        }
    }

    public ResultCode resultCode;
    public int loginType;
    public String authCode;
    public String openId;
    public String userId;
    public String accessToken;
    public String errorMessage;
    public Account account;
    /** The account's picture; the test accounts have none. */
    public String userIconUrl;

}
