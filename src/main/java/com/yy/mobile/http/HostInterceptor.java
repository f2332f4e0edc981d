package com.yy.mobile.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Points every placeholder host that the code names (any {@code *.example} host, the push test IP
 * 203.0.113.13) at the app's servers on this machine: the setting is the system property
 * {@code mvbit.server} (default {@code http://127.0.0.1:8088}, the stand-in server). The original
 * host travels in the header {@code X-Original-Host}. Other hosts pass unchanged. Clients that the
 * program does not build (the OSS SDK's) reach the placeholder hosts with http through the server
 * as an HTTP proxy, set as the default ProxySelector once this class is loaded.
 */
public class HostInterceptor implements Interceptor {
    public static final String SERVER_PROPERTY = "mvbit.server";

    static {
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost() != null && isPlaceholder(uri.getHost())) {
                    HttpUrl server = HttpUrl.get(server());
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.host(), server.port())));
                }
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                if (previous != null) previous.connectFailed(uri, address, e);
            }
        });
    }

    public static String server() {
        return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8088");
    }

    public static boolean isPlaceholder(String host) {
        return host.endsWith(".example") || "203.0.113.13".equals(host);
    }

    public static HttpUrl map(HttpUrl url) {
        if (!isPlaceholder(url.host())) {
            return url;
        }
        HttpUrl server = HttpUrl.get(server());
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    /** The same for a URL or host that is not OkHttp's: a bare host maps to the server's host. */
    public static String map(String url) {
        if (url != null && HttpUrl.parse(url) == null && isPlaceholder(url)) {
            return HttpUrl.get(server()).host();
        }
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : map(parsed).toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = map(request.url());
        if (url == request.url()) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().url(url).header("X-Original-Host", request.url().host()).build());
    }
}
