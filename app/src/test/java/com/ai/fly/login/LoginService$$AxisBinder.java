package com.ai.fly.login;

import android.app.Activity;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.base.wup.VF.UserProfile;
import com.android.billingclient.api.Purchase;
import java.util.List;
import tv.athena.core.axis.AxisProvider;

/** Tests only: a signed-out LoginService for the screens that ask Axis for one; a test may set member. */
public final class LoginService$$AxisBinder implements AxisProvider<LoginService> {
    public static boolean member;

    @Override
    public LoginService buildAxisPoint(Class<LoginService> clazz) {
        return new LoginService() {
            public boolean isMember() { return member; }
            public void setSubsPurchase(List<Purchase> purchases) { }
            public boolean isLogin() { return false; }
            public void gotoLogin(Activity activity, String from) { }
            public long getUid() { return 0; }
            public UserId getUserId() { return null; }
            public UserProfile getUserProfile() { return null; }
        };
    }
}
