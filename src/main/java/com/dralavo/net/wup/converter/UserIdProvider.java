package com.dralavo.net.wup.converter;

/** Supplies the user id struct that WUP requests carry in their tId field. */
public interface UserIdProvider<T> {
    T provideUserId();
}
