package com.ai.fly.login;

import java.lang.reflect.Proxy;
import tv.athena.core.axis.AxisProvider;

/** Tests only: a signed-out LoginService for the screens that ask Axis for one; a test may set member. */
public final class LoginService$$AxisBinder implements AxisProvider<LoginService> {
    public static boolean member;

    @Override
    public LoginService buildAxisPoint(Class<LoginService> clazz) {
        return (LoginService) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, (proxy, method, args) -> {
            if (method.getName().equals("isMember")) return member;
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == long.class) return 0L;
            if (type == int.class) return 0;
            return null;
        });
    }
}
