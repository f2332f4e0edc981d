package com.ai.fly.login;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The signed-in user and membership. Written in Java so that Kotlin callers may read both
 * {@code isMember()} and {@code isMember}.
 */
public interface LoginService {

    /** True only while a subscription purchase is held for this user. */
    boolean isMember();

    /** Keeps the subscription purchases that the store reported for this user. */
    void setSubsPurchase(List<Purchase> purchases);
}
