package com.yy.pushsvc.newregist;

/** Which platform registers the tokens: the push middle platform, the app's own, or both. */
public enum RegisterType {
    MID_PLATFORM, BIZ_PLATFORM, MID_BIZ_PLATFORM
}
