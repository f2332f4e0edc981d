package com.ai.fly.base.repository;

/** The app's servers, one Retrofit each in CommonService. */
public enum ServerApiType {
    PHP, WUP, LOCATION, WUP_REPORT, PHP_REPORT
}
