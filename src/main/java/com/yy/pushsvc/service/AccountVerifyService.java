/*
 * Exposes an account authenticator to the system account manager. onCreate builds the
 * authenticator, getAuthenticator builds it lazily if it is still missing, and onBind returns its
 * binder. Adding an account reports the account type as an event. It answers with the app's launch
 * intent carrying the caller's response object, so the account manager opens the app rather than
 * creating an account here. Every other authenticator operation returns null.
 */
package com.yy.pushsvc.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.yy.pushsvc.report.PushReporter;

public class AccountVerifyService extends Service {

  public static final String TAG = "AccountVerifyService";

  public AccountAuthenticator mAuthenticator;

  /**
   * Lets onBind work even if the field is null, creating the authenticator on first use.
   */
  private AccountAuthenticator getAuthenticator(){
    if (mAuthenticator == null){
      mAuthenticator = new AccountAuthenticator(this);
    }
    return mAuthenticator;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return getAuthenticator().getIBinder();
  }

  @Override
  public void onCreate() {
    mAuthenticator = new AccountAuthenticator(this);
  }

  public class AccountAuthenticator extends AbstractAccountAuthenticator {

    public Context mContext;

    public AccountAuthenticator(Context context) {
      super(context);
      mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
        String[] requiredFeatures, Bundle options) {
      // Any throwable from reporting or from the intent lookup is logged and falls through to the
      // null return, so the account manager never receives an exception from this call.
      try {
        if (null != mContext) {
          PushReporter.getInstance().reportEvent(TAG, accountType);
          Intent mainActivityIntent = mContext.getApplicationContext().getPackageManager()
              .getLaunchIntentForPackage(mContext.getPackageName());
          Bundle bundle = new Bundle();
          // getLaunchIntentForPackage returns null when the package has no launcher activity; in
          // that case no bundle is returned and the call ends with null.
          if (mainActivityIntent != null) {
            // The response object lets the launched activity finish or cancel the pending account
            // manager request.
            mainActivityIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                response);
            bundle.putParcelable(AccountManager.KEY_INTENT, mainActivityIntent);
            return bundle;
          }
        }
      }catch (Throwable e){
        Log.e(TAG, "addAccount: " + e);
      }
      return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
      return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
      return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
        Bundle options) {
      return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
      return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
      return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
        Bundle options) {
      return null;
    }
  }
}
