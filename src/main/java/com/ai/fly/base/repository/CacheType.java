package com.ai.fly.base.repository;

/** The kinds of response cache that CommonService hands out. */
public enum CacheType {
    JSON, DEFAULT
}
