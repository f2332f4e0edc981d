/*
 * Supplies the app's shared networking and device context: one OkHttpClient with three
 * interceptors and 30-second timeouts, and five Retrofit instances built on it. The PHP, PHP
 * report and location instances use Gson, the WUP and WUP report instances use the WUP converter,
 * and getRetrofit hands them out by ServerApiType. Debug overrides for country, language and
 * device quality are read from preferences once in the constructor. The setters update both the
 * field and the preference, and each getter prefers a non-empty override over the device value.
 * getUserId refills one shared UserId object on every call.
 */
package com.ai.fly.base.service;

import android.text.TextUtils;

import com.ai.fly.base.netintercepter.DomainMapRegistry;
import com.ai.fly.base.netintercepter.DomainRetryInterceptor;
import com.ai.fly.base.report.ReportHelper;
import com.ai.fly.base.repository.BaseRepository;
import com.ai.fly.base.repository.BaseUserIdProvider;
import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.DefaultCacheFactory;
import com.ai.fly.base.repository.JsonCacheFactory;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.login.LoginService;
import com.ai.fly.utils.CommonUtils2;
import com.dralavo.commonutil.util.CommonUtils;
import com.dralavo.commonutil.util.PrefsUtil;
import com.dralavo.net.wup.converter.UserIdProvider;
import com.dralavo.net.wup.converter.WupConverterFactory;
import com.dralavo.net.wup.converter.WupMethod;
import com.dralavo.net.wup.converter.WupServant;
import com.yy.mobile.http.HostInterceptor;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cache.CacheFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Invocation;
import retrofit2.RetrofitEx;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

/**
 * 外部组件对接
 */
@ServiceRegister(serviceInterface = CommonService.class)
public class CommonServiceImpl extends BaseRepository implements CommonService {

    /**
     * Default returned by getAppName until setAppName replaces it.
     */
    public String appName =  "bfly";

    /**
     * Hooks that interceptRequest runs in insertion order; addPhpHttpClientInterceptor keeps out
     * null and equal entries.
     */
    public List<PhpHttpClientInterceptor> phpHttpClientInterceptors = new ArrayList<>();

    /**
     * A single instance that getUserId overwrites and returns on every call, so a caller holding
     * an earlier result sees the later values.
     */
    public UserId userId;

    /**
     * Handed to both WUP converter factories; it yields null when no LoginService is registered
     * with Axis.
     */
    public UserIdProvider userIdProvider = new BaseUserIdProvider<UserId>() {
        @Override
        public UserId provideUserId() {
            LoginService loginService = Axis.Companion.getService(LoginService.class);
            return loginService != null ? loginService.getUserId() : null;
        }
    };

    public RetrofitEx phpRetrofit;

    public RetrofitEx wupRetrofit;

    public RetrofitEx locationRetrofit;

    public CacheFactory jsonCacheFactory;

    public CacheFactory defaultCacheFactory;

    public String debugDeviceId;

    public String debugCountry;

    public String debugLanguage;

    public String debugDeviceQuality;

    public OkHttpClient commonOkHttpClient;

    public RetrofitEx phpReportRetrofit;

    public RetrofitEx wupReportRetrofit;


    /**
     * Builds everything eagerly, so the client, the five Retrofits and both cache factories exist
     * before any getter runs; the debug-override fields are read here once, and only the setters
     * change them later.
     */
    public CommonServiceImpl() {
        userId = new UserId();
        String serverUrl;
        String backupHost;
        String locationUrl;
        // Debug builds point every API at staging hosts, while release builds take the PHP and
        // backup hosts from the static getters at the end of the class.
        if (CommonUtils.isDebug()) {
            serverUrl = "https://php-staging.example";
            backupHost = "https://wup-staging.example";
            locationUrl = "https://location-staging.example";
        } else {
            serverUrl = getApiHost();
            backupHost = getBackupApiHost();
            locationUrl = "https://location.example";
        }
        // An empty default means no override, so the getters fall back to device values.
        debugCountry = PrefsUtil.getString(com.ai.fly.base.R.string.pre_key_debug_country, "");
        debugLanguage = PrefsUtil.getString(com.ai.fly.base.R.string.pre_key_debug_language, "");
        debugDeviceQuality = PrefsUtil.getString(com.ai.fly.base.R.string.pre_key_debug_device_quality, "");

        // OkHttp runs application interceptors in the order they were added:
        // DomainRetryInterceptor sees the request first, then interceptRequest, then
        // HostInterceptor.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new DomainRetryInterceptor())
                .addInterceptor(chain -> interceptRequest(chain))
                .addInterceptor(new HostInterceptor());

        // 30-second timeouts
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(30, timeUnit)
                .readTimeout(30, timeUnit)
                .writeTimeout(30, timeUnit);
        // This must come before build(), because the built client keeps only what the builder held
        // at that moment.
        ReportHelper.INSTANCE.addEventListener(builder);
        commonOkHttpClient = builder.build();
        // The backup hosts that DomainRetryInterceptor tries come from the remote config "domain_map".
        DomainMapRegistry.INSTANCE.loadAndWatch();
        // All five Retrofits share commonOkHttpClient, so every one of them goes through the same
        // interceptors and timeouts.
        phpRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(serverUrl)
                .build();

        phpReportRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://php-report.example")
                .build();

        // Requests built here use the WUP converter with userIdProvider; in interceptRequest,
        // methods annotated with both WupServant and WupMethod skip the PHP hooks.
        wupRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(WupConverterFactory.create("mvui", userIdProvider))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(backupHost)
                .build();


        wupReportRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(WupConverterFactory.create("mvui", userIdProvider))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://wup-report.example")
                .build();

        locationRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(locationUrl)
                .build();


        // getApplication comes from BaseRepository; the JSON factory serves CacheType.JSON, and
        // the default factory serves every other cache type.
        jsonCacheFactory = new JsonCacheFactory(getApplication());
        defaultCacheFactory = new DefaultCacheFactory(getApplication());
    }


    /**
     * Retrofit tags each request it creates with an Invocation, so a request built elsewhere has
     * no tag and takes the PHP path. Only a method carrying both WupServant and WupMethod bypasses
     * the hooks; one of the two annotations alone still runs them.
     */
    private Response interceptRequest(Interceptor.Chain chain) throws IOException {
        Invocation invocation = chain.request().tag(Invocation.class);
        WupServant wupServant = invocation == null ? null : invocation.method().getAnnotation(WupServant.class);
        WupMethod wupMethod = invocation == null ? null : invocation.method().getAnnotation(WupMethod.class);
        if (wupServant == null || wupMethod == null) {
            if (phpHttpClientInterceptors != null && phpHttpClientInterceptors.size() > 0) {
                for (PhpHttpClientInterceptor interceptor : phpHttpClientInterceptors) {
                    // A non-null returned chain replaces the current one for later hooks and for
                    // proceed, while null keeps it. For example, with hook A returning c1 and hook
                    // B returning null, the request proceeds on c1.
                    Interceptor.Chain interceptorChain = interceptor.intercept(chain);
                    if (interceptorChain != null) {
                        chain = interceptorChain;
                    }
                }
            }
        }
        // Proceeds with the request of whichever chain the hooks left in place.
        return chain.proceed(chain.request());
    }

    @Override
    public void addPhpHttpClientInterceptor(PhpHttpClientInterceptor phpHttpClientInterceptor) {
        // contains compares with equals, so adding the same hook again, or one equal to it, does
        // nothing.
        if (phpHttpClientInterceptor != null && !phpHttpClientInterceptors.contains(phpHttpClientInterceptor)) {
            phpHttpClientInterceptors.add(phpHttpClientInterceptor);
        }
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }


    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getCountry() {
        // TextUtils.isEmpty treats null and "" alike, so setting the override to an empty string
        // restores the device country.
        return TextUtils.isEmpty(debugCountry) ? CommonUtils2.getCountry() : debugCountry;
    }

    @Override
    public String getDebugCountry() {
        return debugCountry;
    }

    @Override
    public String getLanguage() {
        return TextUtils.isEmpty(debugLanguage) ? CommonUtils2.getLanguage() : debugLanguage;
    }

    @Override
    public String getDebugLanguage() {
        return debugLanguage;
    }

    @Override
    public String getVersion() {
        return CommonUtils2.getVersionName();
    }

    @Override
    public String getUA() {
        return CommonUtils2.getUserAgent();
    }

    @Override
    public UserId getUserId() {
        // The uid is always zero here; country, user agent, guid and language code are refreshed
        // on each call.
        userId.lUid = 0L;
        // Goes through the registered CommonService, which may apply the debug country, and falls
        // back to the device country when that comes back empty.
        userId.sCountry = Axis.Companion.getService(CommonService.class).getCountry();
        if (TextUtils.isEmpty(userId.sCountry)) {
            userId.sCountry = CommonUtils2.getCountry();
        }
        userId.sVersion = CommonUtils2.getUserAgent();
        userId.sGuid = resolveGuid();
        // Empty when no language code has been saved.
        userId.sLang = PrefsUtil.getString(com.ai.fly.base.R.string.pre_key_language_code, "");
        return userId;
    }

    @Override
    public String getDeviceModel() {
        if (TextUtils.isEmpty(debugDeviceQuality)) {
            return CommonUtils2.getModel();
        } else {
            return debugDeviceQuality;
        }
    }

    @Override
    public String getDebugDeviceQuality() {
        return debugDeviceQuality;
    }

    @Override
    public String getGuid() {
        // debugDeviceId lives only in memory: setDebugDeviceId does not write it to preferences
        // and the constructor never reads it, so it is empty after a restart.
        if (TextUtils.isEmpty(debugDeviceId)) {
            return CommonUtils2.getDeviceId();
        } else {
            return debugDeviceId;
        }
    }

    /**
     * Asks the registered CommonService for the guid and falls back to the device id when the
     * result is null or empty.
     */
    public final String resolveGuid() {
        CommonService commonService = Axis.Companion.getService(CommonService.class);
        String guid = commonService.getGuid();
        if (TextUtils.isEmpty(guid)) {
            guid = CommonUtils2.getDeviceId();
        }
        return guid;
    }

    @Override
    public String getHeaderDwOs() {
        return "adr";
    }

    @Override
    public RetrofitEx getRetrofit(ServerApiType serverApiType) {
        // Any other value, null included, falls through to the PHP instance.
        if (ServerApiType.PHP == serverApiType) {
            return phpRetrofit;
        } else if (serverApiType == ServerApiType.WUP) {
            return wupRetrofit;
        } else if (serverApiType == ServerApiType.LOCATION) {
            return locationRetrofit;
        } else if (serverApiType == ServerApiType.WUP_REPORT) {
            return wupReportRetrofit;
        } else if (serverApiType == ServerApiType.PHP_REPORT) {
            return phpReportRetrofit;
        } else {
            return phpRetrofit;
        }
    }

    @Override
    public CacheFactory getCacheFactory(CacheType cacheType) {
        // Null or any type other than JSON gets the default factory.
        if (cacheType == CacheType.JSON) {
            return jsonCacheFactory;
        } else {
            return defaultCacheFactory;
        }
    }

    @Override
    public Single<Boolean> setDebugCountry(String country) {
        // Single.just throws at once on a null argument; otherwise nothing is stored until the
        // Single is subscribed, and the save runs on the subscribing thread.
        return Single.just(country).map(this::saveDebugCountry);
    }

    private Boolean saveDebugCountry(String country) throws Exception {
        // Field and preference are written together, so the constructor restores the override
        // after a restart.
        debugCountry = country;
        PrefsUtil.putString(com.ai.fly.base.R.string.pre_key_debug_country, country);
        return true;
    }

    @Override
    public Single<Boolean> setDebugLanguage(String language) {
        return Single.just(language).map(this::saveDebugLanguage);
    }

    private Boolean saveDebugLanguage(String language) throws Exception {
        debugLanguage = language;
        PrefsUtil.putString(com.ai.fly.base.R.string.pre_key_debug_language, language);
        return true;
    }

    @Override
    public Single<Boolean> setDebugDeviceQuality(String deviceQuality) {
        return Single.just(deviceQuality).map(this::saveDebugDeviceQuality);
    }

    private Boolean saveDebugDeviceQuality(String deviceQuality) throws Exception {
        debugDeviceQuality = deviceQuality;
        PrefsUtil.putString(com.ai.fly.base.R.string.pre_key_debug_device_quality, deviceQuality);
        return true;
    }

    @Override
    public void setDebugDeviceId(String deviceId) {
        debugDeviceId = deviceId;
    }

    @Override
    public OkHttpClient getCommonOkHttpClient() {
        return commonOkHttpClient;
    }

    /**
     * Release base URL for the PHP Retrofit; debug builds use the staging host instead.
     */
    public static String getApiHost() {
        return "https://php.example";
    }

    /**
     * Release base URL for the WUP Retrofit.
     */
    public static String getBackupApiHost() {
        return "https://wup.example";
    }

}
