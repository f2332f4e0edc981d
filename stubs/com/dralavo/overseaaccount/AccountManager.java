// Stand-in for the overseas sign-in SDK (Google and Facebook accounts): signed-out until the user signs in.
package com.dralavo.overseaaccount;

import android.app.Activity;
import android.content.Intent;

import com.dralavo.overseaaccount.entity.AccountLoginResult;

import java.util.concurrent.CopyOnWriteArrayList;

import auth.LoginProvider;
import com.yy.mobile.http.HostInterceptor;

/**
 * No account is held until the user signs in with {@link #login}; the sign-in then answers with the
 * test account of the chosen provider (type 5 Facebook, 6 Google) to every listener; its icon is served by the
 * stand-in server.
 */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private final CopyOnWriteArrayList<AccountLoginListener> listeners = new CopyOnWriteArrayList<>();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void addLoginListener(AccountLoginListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeLoginListener(AccountLoginListener listener) {
        listeners.remove(listener);
    }

    public void login(Activity activity, LoginProvider provider) {
        int type = provider.getLoginType();
        AccountLoginResult result = new AccountLoginResult();
        result.loginType = type;
        if (type != 5 && type != 6) {
            result.resultCode = AccountLoginResult.ResultCode.FAIL;
            result.errorMessage = "unknown login type " + type;
        } else {
            String name = type == 5 ? "facebook" : "google";
            result.resultCode = AccountLoginResult.ResultCode.SUCCESS;
            result.openId = name + "-test-account";
            result.userId = result.openId;
            result.authCode = "auth-" + name + "-" + provider.getCallerId();
            result.accessToken = "token-" + name;
            result.userIconUrl = HostInterceptor.map("https://account.example/avatar/" + result.openId + ".png");
            result.account = new AccountLoginResult.Account(type == 5 ? "union-" + name + "-test-account" : null);
        }
        for (AccountLoginListener l : listeners) l.onLoginResult(provider, result);
    }

    /** Starts the SDK: nothing to set up here, so the start succeeds. */
    public void init(com.dralavo.overseaaccount.config.AccountConfig config) {
        if (config.initCallback != null) config.initCallback.onInitResult(true, "ok");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
