/*
 * Declares app-wide services: locale and device identity, the user id, Retrofit and OkHttp
 * clients, cache factories, PHP client interceptors, and debug overrides for language, country,
 * device id and device quality.
 */
package com.ai.fly.base.service;

import androidx.annotation.Keep;

import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.wup.VF.UserId;

import io.reactivex.Single;

import cache.CacheFactory;

import okhttp3.OkHttpClient;

import retrofit2.RetrofitEx;

@Keep
public interface CommonService {
    String getLanguage();

    String getCountry();

    String getGuid();

    String getHeaderDwOs();

    RetrofitEx getRetrofit(ServerApiType type);

    OkHttpClient getCommonOkHttpClient();

    interface a_2 {

    }

    void addPhpHttpClientInterceptor(PhpHttpClientInterceptor interception);

    CacheFactory getCacheFactory(CacheType type);

    String getUA();

    String getDeviceModel();

    void setAppName(String appName);

    String getAppName();

    UserId getUserId();

    String getVersion();

    /**
     * The debug setters for language, country and device quality return a Single of Boolean, while
     * setDebugDeviceId returns nothing.
     */
    Single<Boolean> setDebugLanguage(String language);

    String getDebugLanguage();


    Single<Boolean> setDebugCountry(String country);

    String getDebugCountry();

    void setDebugDeviceId(String deviceId);

    Single<Boolean> setDebugDeviceQuality(String deviceClz);

    String getDebugDeviceQuality();
}
