/*
 * Keeps one OkHttpClient per business type in a map, reached through a singleton that is created
 * lazily by a holder class. getOkHttpClient looks up the requested type and falls back to the
 * basic client. The basic client is built on first use with 10-second timeouts, HTTP/1.1 only, a
 * HostInterceptor and a per-host limit of 4. initOkHttpClient starts from the basic client's
 * newBuilder(), so each registered client inherits those settings before the caller's callback
 * customizes it.
 */
package com.yy.mobile.http;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * 主要促使输入对应业务的 okhttp client
 */
public class OkhttpClientMgr {
    /** 网络层默认超时时间 */
    public static final int DEFAULT_READ_TIMEOUT = 10000;
    public static final int DEFAULT_WRITE_TIMEOUT = 10000;
    public static final int DEFAULT_SOCKET_TIMEOUT = 10000;

    /**
     * 每个 host 的最大并发请求数
     */
    public static final int DEFAULT_MAX_REQUEST_PRE_HOST = 4;

    /** 超时定制相关 */
    public final static int DEF_4G_CONNECT_TIMEOUT = 8 * 1000;
    public final static int DEF_4G_READ_TIMEOUT = 6 * 1000;
    public final static int DEF_3G_CONNECT_TIMEOUT = 10 * 1000;
    public final static int DEF_3G_READ_TIMEOUT = 10 * 1000;
    public final static int DEF_2G_CONNECT_TIMEOUT = 12 * 1000;
    public final static int DEF_2G_READ_TIMEOUT = 15 * 1000;
    public final static int DEF_UNKNOWN_CONNECT_TIMEOUT = 10 * 1000;
    public final static int DEF_UNKNOWN_READ_TIMEOUT = 12 * 1000;
    public final static int DEF_WIFI_CONNECT_TIMEOUT = 8 * 1000;
    public final static int DEF_WIFI_READ_TIMEOUT = 6 * 1000;
    public final static int DEF_4G_READ_TIMEOUT_IN = 10 * 1000;

    /**
     * OkHttp requires HTTP_1_1 in any protocol list, and listing only it keeps every client built
     * here off HTTP/2.
     */
    private static final List<Protocol> DEFAULT_PROTOCOLS = CollectionsKt.listOf(new Protocol[]{Protocol.HTTP_1_1});


    /** 基本的Client */
    public static final int TYPE_BASIC = 1;
    /** 老的biugo的api */
    public static final int TYPE_BIUGO_OLD_API = 2;
    /** biugo图片类接口 */
    public static final int TYPE_IMAGE = 3;
    /** biugo含有公参的api */
    public static final int TYPE_COMMON_PRARMS_API = 4;
    /** 下载文件类的接口 */
    public static final int TYPE_DOWNLOAD_FILE = 5;
    /** biugo业务 且含有公参的下载 */
    public static final int TYPE_BIUGO_DOWNLOAD_FILE = 6;
    /** noizz 接口 */
    public static final int TYPE_NOIZZ_API = 7;

    /**
     * Lint uses this annotation to restrict clientType arguments to these seven constants.
     */
    @IntDef({ TYPE_BASIC, TYPE_BIUGO_OLD_API, TYPE_IMAGE, TYPE_COMMON_PRARMS_API ,TYPE_DOWNLOAD_FILE ,TYPE_BIUGO_DOWNLOAD_FILE ,TYPE_NOIZZ_API })
    public @interface ClientType {}

    private OkhttpClientMgr() {}

    /**
     * The map is keyed by type constant, with TYPE_BASIC holding the default client, and a later
     * put for the same type replaces the earlier client.
     */
    private ArrayMap<Integer, OkHttpClient> clients =  new ArrayMap<>(7);

    private OkHttpClient getDefaultClient(){
        OkHttpClient client = clients.get(TYPE_BASIC);
        if(client == null) {
            client = initDefaultOkHttpClient();
            /* 更改每个 host 的最大并发请求数 */
            client.dispatcher().setMaxRequestsPerHost(DEFAULT_MAX_REQUEST_PRE_HOST);
            clients.put(TYPE_BASIC,client);
        }
        return client;
    }

    public static OkhttpClientMgr getIns() {
        return Holder.INSTANCE;
    }

    /**
     * INSTANCE is created when Holder is first initialized, which happens on the first getIns()
     * call.
     */
    public static class Holder {
        private static final OkhttpClientMgr INSTANCE = new OkhttpClientMgr();

        private Holder() {}
    }

    private OkHttpClient initDefaultOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .protocols(DEFAULT_PROTOCOLS)
                .addInterceptor(new HostInterceptor())
                .build();
    }
    /**
     * 获取 clientType 类型的 client，未注册时返回默认 client
     */
    public OkHttpClient getOkHttpClient(@ClientType int clientType) {
        OkHttpClient client = clients.get(clientType);
        // An unregistered type, such as TYPE_IMAGE before initOkHttpClient(TYPE_IMAGE, ...), gets
        // the shared basic client.
        if(client == null){
            client = getDefaultClient();
        }
        return client;
    }

    /**
     * 注册对应业务的 okhttp client 且默认是 basic 的 OkHttpClient 基础之上
     *
     * @param clientType 业务类型
     * @param builder 在默认 client 基础上定制 client
     */
    public void initOkHttpClient(@ClientType int clientType, @NonNull OkHttpClientBuilder builder) {
        // The callback receives a builder that already carries the basic client's timeouts,
        // protocols and dispatcher, and whatever client it returns is stored for the type.
        OkHttpClient client = builder
                .build(getDefaultClient().newBuilder()
                        .addInterceptor(new HostInterceptor()));
        // Registering TYPE_BASIC replaces the default client, so clients derived later start from
        // the replacement.
        clients.put(clientType, client);
    }

    public interface OkHttpClientBuilder {
        OkHttpClient build(OkHttpClient.Builder builder);
    }
}
