package com.yy.pushsvc.newregist;

import com.yy.pushsvc.IRegistChannel;

/** Hands registered tokens to the app's registration channel; the register type says who uploads them. */
public class RegisterManager {
    private static final RegisterManager INSTANCE = new RegisterManager();
    private volatile RegisterType registType;
    private volatile IRegistChannel channel;

    public static RegisterManager getInstance() {
        return INSTANCE;
    }

    public void setRegistType(RegisterType type) {
        registType = type;
    }

    public void setRegistChannel(IRegistChannel channel) {
        this.channel = channel;
    }

    /** The app's own platform alone uploads the tokens. */
    public boolean isBizPlatformType() {
        return registType == RegisterType.BIZ_PLATFORM;
    }

    public void onRegToken(String type, String token) {
        IRegistChannel c = channel;
        if (c != null && registType != RegisterType.MID_PLATFORM) {
            c.onRegToken(type, token);
        }
    }
}
