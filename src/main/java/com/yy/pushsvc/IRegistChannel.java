package com.yy.pushsvc;

/** Told of each token that a push channel registers. */
public interface IRegistChannel {
    void onRegToken(String type, String token);
}
