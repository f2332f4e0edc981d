package com.ai.fly.login;

import tv.athena.core.axis.AxisProvider;

/** Tests only: the program's LoginService (signed-out until a sign-in), on which a test may set member. */
public final class LoginService$$AxisBinder implements AxisProvider<LoginService> {
    public static boolean member;

    @Override
    public LoginService buildAxisPoint(Class<LoginService> clazz) {
        return new LoginServiceImpl() {
            @Override
            public boolean isMember() { return member || super.isMember(); }
        };
    }
}
