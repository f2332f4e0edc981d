package com.ai.fly.base.service;

import androidx.annotation.Keep;

import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.wup.VF.UserId;

import io.reactivex.i0_2;

import o6.f_2;

import okhttp3.g0_2;

import retrofit2.RetrofitEx;

@Keep
public interface CommonService {
    String getLanguage();

    String getCountry();

    String getGuid();

    String getHeaderDwOs();

    RetrofitEx getRetrofit(ServerApiType type);

    g0_2 getCommonOkHttpClient();

    interface a_2 {

    }

    void addPhpHttpClientInterceptor(j_2 interception);

    f_2 getCacheFactory(CacheType type);

    String getUA();

    String getDeviceModel();

    void setAppName(String appName);

    String getAppName();

    UserId getUserId();

    String getVersion();

    /**
     * Debug overrides for language, country, device id and device quality; the matching getters
     * read them back.
     */
    i0_2<Boolean> setDebugLanguage(String language);

    String getDebugLanguage();


    i0_2<Boolean> setDebugCountry(String country);

    String getDebugCountry();

    void setDebugDeviceId(String deviceId);

    i0_2<Boolean> setDebugDeviceQuality(String deviceClz);

    String getDebugDeviceQuality();
}
