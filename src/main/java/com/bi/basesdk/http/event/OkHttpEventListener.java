/*
 * Writes one tagged log line for each OkHttp event of a call, across DNS, connect, TLS,
 * connection, headers, bodies and the end or failure of the call. Most callbacks call the
 * superclass method first, then identify the request by its URL passed through getUrl. The only
 * state involved is the Call and the event arguments; nothing is stored between events.
 */
package com.bi.basesdk.http.event;

import android.text.TextUtils;
import android.util.Log;

import com.bi.basesdk.http.UrlStripper;
import com.yy.mobile.config.BasicConfig;

import app.log2.LogKt;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Protocol;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * OkHttp Event监听日志。
 *
 * <p>打印的Tag:OkHttpEvent</p>
 */
public class OkHttpEventListener extends EventListener {

    /**
     * Runs the full URL string through UrlStripper.stripQuery, and most log lines in this class
     * use the result. dnsEnd logs no URL at all, and responseHeadersEnd uses the raw request URL.
     */
    public static String getUrl(Call call) {
        String url = call.request().url().toString();
        return UrlStripper.INSTANCE.stripQuery(url);
    }

    /**
     * 获取请求的TraceId
     *
     * @param headers 请求的response headers
     * @return TraceId，没有时返回空字符串
     */
    public static String getTraceId(Headers headers) {
        if (headers == null) {
            return "";
        }
        // OkHttp header lookup ignores case and returns the last value for the name. For example,
        // headers with only "traceid: abc" yield "abc", while an empty X-traceid with no traceid
        // yields "".
        String xTraceId = headers.get("X-traceid");
        if (TextUtils.isEmpty(xTraceId)) {
            //有时候请求的时候没有加上X-Traceid而是 traceid
            xTraceId = headers.get("traceid");
        }
        if (xTraceId == null) {
            //为null时返回空字符串
            xTraceId = "";
        }
        return xTraceId;
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "Call End! URL: %s ", pathUrl);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        String pathUrl = getUrl(call);
        // The whole stack trace of the exception goes into the warning, so a single failure can
        // produce a multi-line log entry.
        LogKt.warnf("OkHttpEvent", "Call Failed! URL: %s Exception: %s", pathUrl, Log.getStackTraceString(ioe));
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        String pathUrl = getUrl(call);
        LogKt.debug("OkHttpEvent", "CallStart: URL: " + pathUrl);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "Connect End: URL: %s Protocol:%s  Address: %s  Proxy: %s ", pathUrl, protocol, inetSocketAddress, proxy);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress,
                              Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        String pathUrl = getUrl(call);
        LogKt.warnf("OkHttpEvent", "Connect Failed: URL: %s   Address: %s  Proxy: %s Protocol:%s \n Exception:%s",
                pathUrl, inetSocketAddress, proxy, protocol, Log.getStackTraceString(ioe));
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "Connect Start: URL: %s   Address: %s  Proxy: %s ",
                pathUrl, inetSocketAddress, proxy);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        String pathUrl = getUrl(call);
        // Connection identity is logged as its hashCode together with its socket, so acquire and
        // release lines for the same connection can be matched up.
        LogKt.infof("OkHttpEvent", "Connect Acquired: URL: %s   Connection: %s " +
                "  HashCode:%d   ConnectSocket:%s ", pathUrl, connection, connection != null ? connection.hashCode() : "",
                connection != null ? connection.socket() : "");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "Connect Released: URL: %s   Connection: %s   HashCode:%d   ConnectSocket:%s ",
                pathUrl, connection, connection.hashCode(), connection.socket());
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // Only the domain and resolved addresses are logged here, with no URL, which differs from
        // dnsStart.
        LogKt.infof("OkHttpEvent", "Dns End: Domain: %s   Ips: %s",
                domainName, inetAddressList);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "Dns Start: Domain: %s  URL: %s ", domainName, pathUrl);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "request Body End! URL: %s SIZE:%d", pathUrl, byteCount);
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "request Body Start! URL: %s", pathUrl);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        // The builder produces a new Headers object, and request.headers() itself stays unchanged.
        // removeAll matches names case-insensitively, so "cookie" is removed as well.
        Headers headers = request.headers().newBuilder().removeAll("Authorization").removeAll("Cookie").build();
        String pathUrl = getUrl(call);
        // Request header names and values go into the debug log, except Authorization and Cookie.
        LogKt.debugf("OkHttpEvent", "request Headers End! URL: %s  Headers: %s", pathUrl, headers.toMultimap());
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "request Header Start! URL: %s", pathUrl);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "response Body End! URL: %s BodySize: %d", pathUrl, byteCount);
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "response Body Start! URL: %s", pathUrl);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        // The line is written only when BasicConfig reports a debuggable build. It shows the
        // unstripped URL, the trace id, the status code and, under the "Headers" label, the status
        // message.
        if (BasicConfig.getInstance().isDebuggable()) {
            LogKt.debugf("OkHttpEvent", "response Header End! URL: %s TraceId:%s  HttpCode:%s Headers: %s ",
                    call.request().url(), getTraceId(response.headers()), response.code(), response.message());
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "response Header Start! URL: %s", pathUrl);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        String pathUrl = getUrl(call);
        // The Handshake is logged through its toString, so what appears depends on OkHttp's
        // formatting of it.
        LogKt.debugf("OkHttpEvent", "Secure Connect End: URL: %s Handshake: %s", pathUrl, handshake);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        String pathUrl = getUrl(call);
        LogKt.debugf("OkHttpEvent", "Secure Connect Start: URL: %s", pathUrl);
    }
}
