package com.ai.fly.base.service;

import okhttp3.Interceptor;

/**
 * Hook for non-WUP requests; a returned chain replaces the current one, and null keeps it.
 */
public interface PhpHttpClientInterceptor {

    Interceptor.Chain intercept(Interceptor.Chain chain);
}
