package com.ai.fly.login;

import android.app.Activity;

import com.ai.fly.base.wup.VF.LoginRsp;
import com.ai.fly.base.wup.VF.LogoutRsp;
import com.ai.fly.base.wup.VF.MaterRecordWrap;
import com.ai.fly.base.wup.VF.MaterialRecordListRsp;
import com.ai.fly.base.wup.VF.PostMaterialRecordRsp;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.base.wup.VF.UserInfoRsp;
import com.ai.fly.base.wup.VF.UserProfile;
import com.android.billingclient.api.Purchase;

import java.util.List;

import io.reactivex.Observable;
import resource.Resource;
import wup.LoginResult;

/**
 * The signed-in user and membership. Written in Java so that Kotlin callers may read both
 * {@code isMember()} and {@code isMember}.
 */
public interface LoginService {

    /** True only while a subscription purchase is held for this user. */
    boolean isMember();

    /** Keeps the subscription purchases that the store reported for this user. */
    void setSubsPurchase(List<Purchase> purchases);

    /** True while a user is signed in. */
    boolean isLogin();

    /** Opens the sign-in screen; from names the place that asked. */
    void gotoLogin(Activity activity, String from);

    /** The signed-in user's id, 0 while signed out. */
    long getUid();

    /** The caller of the VF servants: the user id with the device's guid, version, country and language. */
    UserId getUserId();

    /** The signed-in user's profile, null while signed out. */
    UserProfile getUserProfile();

    /** Signs in again with the account kept from the last sign-in, if there is one. */
    void tryAutoLogin();

    /** Server login with a sign-in's answer: type 1 Facebook, 2 Google. */
    Observable<LoginResult> login(int type, String authCode, String openId, String unionId);

    /** Keeps the user of a server login answer as the signed-in user; true once kept. */
    Observable<Boolean> setInitUserInfo(String accountId, String token, int from, LoginRsp loginRsp);

    /** Signs the user out on the server and here. */
    Observable<LogoutRsp> logout();

    /** A user's profile from the server. */
    Observable<Resource<UserInfoRsp>> getUserInfo(long uid);

    /** A page of the signed-in user's material records (the templates a video was made with) from the cursor lastId. */
    Observable<MaterialRecordListRsp> getMaterialRecordList(long lastId);

    /** Keeps records of the templates the signed-in user made videos with. */
    Observable<PostMaterialRecordRsp> postMaterialRecord(List<MaterRecordWrap> list);

    /** Keeps the user's rank (a {@code rank.VipRank}) in the signed-in user's profile. */
    void setUserRank(int rank);
}
