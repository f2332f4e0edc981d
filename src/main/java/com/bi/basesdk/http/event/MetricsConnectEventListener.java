/*
 * Times each connect attempt and classifies its outcome. connectStart stores an uptime timestamp
 * per Call, and connectEnd or connectFailed calls logConnect. logConnect removes the timestamp,
 * works out the elapsed time, the IP address, the host, an error code and the query-stripped URL,
 * then writes a debug line. Any Throwable raised along the way is logged rather than passed back
 * into OkHttp.
 */
package com.bi.basesdk.http.event;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bi.basesdk.http.UrlStripper;
import com.bi.utils.NetworkUtilsKtKt;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLException;

import app.log2.LogKt;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import org.apache.http.conn.ConnectTimeoutException;

import tv.athena.util.NetworkUtils;

/**
 * 记录Connect的连接耗时和结果。
 */
@Deprecated
public class MetricsConnectEventListener extends EventListener {

    /**
     * Synchronized because events for different calls can arrive on different threads. An entry
     * lives only from connectStart until connectEnd or connectFailed, and a repeated connectStart
     * on the same Call replaces the earlier time.
     */
    public Map<Call, Long> connectStarts = Collections.synchronizedMap(new ArrayMap<>());

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress,
                           Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        logConnect(call, protocol, inetSocketAddress, null);
    }

    @Override
    public void connectFailed(
            Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
            @Nullable Protocol protocol, IOException ioe
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        logConnect(call, protocol, inetSocketAddress, ioe);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // uptimeMillis stops while the device is in deep sleep, so a connect that spans sleep is
        // reported as shorter than the wall-clock time it took.
        connectStarts.put(call, SystemClock.uptimeMillis());
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
    }

    public final void logConnect(Call call, Protocol protocol, InetSocketAddress socketAddress, IOException ioe) {
        try {
            Long start = connectStarts.remove(call);
            // When no start time is recorded, logConnect returns without logging. This covers an
            // end event with no matching start, or an entry that a previous end already removed.
            if (start == null) {
                return;
            }
            long timeSpend = SystemClock.uptimeMillis() - start;
            String address = socketAddress.getAddress().getHostAddress();
            String host = call.request().url().host();
            String errorCode = getErrorCode(ioe, call);

            String url = call.request().url().toString();
            String pathUrl = UrlStripper.INSTANCE.stripQuery(url);

            // Result prints the IOException, which is null when the connect succeeded.
            LogKt.debugf("MetricsConnectEventListener", "Connect Host:%s address:%s Speed: %s Result: %s", host, address, timeSpend, ioe);

        } catch (Throwable e) {
            LogKt.errorWithThrowable("MetricsConnectEventListener", "Connect Host Failed", e);
        }
    }

    @SuppressLint("MissingPermission")
    public final String getErrorCode(IOException ioException, Call call) {
        String errorCode = "0";
        if (ioException == null) return errorCode;
        if (call.isCanceled()) {
            errorCode = "-6";
        } else if (ioException instanceof ConnectTimeoutException) {
            errorCode = "-1";
        } else if (ioException instanceof SocketTimeoutException) {
            errorCode = "-3";
        } else if (ioException instanceof SSLException) {
            errorCode = "-4";
        } else if (ioException instanceof SocketException) {
            errorCode = "-10";
        } else if (ioException instanceof UnknownHostException) {
            if (!NetworkUtilsKtKt.isNetworkAvailable(NetworkUtils.INSTANCE)) {
                errorCode = "-9";
            } else {
                errorCode = "7";
            }
        } else if (!NetworkUtilsKtKt.isNetworkAvailable(NetworkUtils.INSTANCE)) {
            errorCode = "-8";
        } else {
            errorCode = "-2";
        }
        return errorCode;
    }

}
