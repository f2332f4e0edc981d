/*
 * Measures how long each socket connect takes and whether it succeeds, writing one debug line per
 * attempt. connectStart records the start time and target address under the Call. connectEnd or
 * connectFailed then hands the Call to logResult, which removes that record and logs the host, IP,
 * elapsed milliseconds and outcome.
 */
package com.bi.basesdk.http.event;

import android.os.SystemClock;
import android.util.ArrayMap;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.yy.mobile.util.log.MLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * 记录CallEvent内Connect的耗时和结果
 */
@Deprecated
public class ConnectEventMonitor extends EventListener {

    /**
     * Holds the pending connect attempts keyed by Call and is synchronized, because events for
     * different calls can arrive on different threads. A second connectStart for the same Call
     * overwrites the first entry. An entry stays here until connectEnd or connectFailed removes
     * it.
     */
    public Map<Call, Pair<Long, InetSocketAddress>> connectStarts = Collections.synchronizedMap(new ArrayMap<>());

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress,
                           Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        logResult(call, false);
    }

    @Override
    public void connectFailed(
            Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
            @Nullable Protocol protocol, IOException ioe
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        logResult(call, true);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // The time comes from elapsedRealtime, so time spent in deep sleep still counts toward the
        // measured duration.
        connectStarts.put(call, new Pair<>(SystemClock.elapsedRealtime(), inetSocketAddress));
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
    }

    /**
     * Here result is true when the connect failed, and the logged value is negated. A successful
     * connect taking 120 ms therefore logs "Speed: 120 Result: true". If no start is recorded,
     * nothing is logged, and any Throwable is caught and logged instead of being rethrown.
     */
    public final void logResult(Call call, boolean result) {
        try {
            Pair<Long, InetSocketAddress> startPair = connectStarts.remove(call);
            if (startPair != null && startPair.first != null && startPair.second != null) {
                long timeSpend = SystemClock.elapsedRealtime() - startPair.first;
                MLog.debug(
                        "ConnectEventMointor",
                        "Connect Host %s(%s) Speed: %s Result: %s",
                        call.request().url().host(),
                        startPair.second.getAddress().getHostAddress(),
                        timeSpend,
                        !result
                );
            }
        } catch (Throwable e) {
            MLog.error("ConnectEventMointor", "Connect Host Failed", e);
        }
    }
}
