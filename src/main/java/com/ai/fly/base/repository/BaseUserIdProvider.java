package com.ai.fly.base.repository;

import com.dralavo.net.wup.converter.UserIdProvider;

/** Base of the app's WUP user id providers. */
public abstract class BaseUserIdProvider<T> implements UserIdProvider<T> {
}
