// Stand-in for the overseas sign-in SDK (Google and Facebook accounts): its result listener.
package com.dralavo.overseaaccount;

import com.dralavo.overseaaccount.entity.AccountLoginResult;

import auth.LoginProvider;

public interface AccountLoginListener {
    void onLoginResult(LoginProvider provider, AccountLoginResult result);
}
