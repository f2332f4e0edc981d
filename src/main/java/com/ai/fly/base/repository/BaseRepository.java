package com.ai.fly.base.repository;

import android.app.Application;

import com.ai.fly.base.service.CommonService;
import com.dralavo.commonutil.system.RuntimeContext;

import cache.CacheFactory;
import retrofit2.RetrofitEx;
import tv.athena.core.axis.Axis;

/** Base of the app's repositories: the Retrofit and response cache of each server, from CommonService. */
public abstract class BaseRepository {

    public RetrofitEx getRetrofit(ServerApiType type) {
        return Axis.Companion.getService(CommonService.class).getRetrofit(type);
    }

    public CacheFactory getCacheFactory(CacheType type) {
        return Axis.Companion.getService(CommonService.class).getCacheFactory(type);
    }

    public Application getApplication() {
        return RuntimeContext.application();
    }
}
