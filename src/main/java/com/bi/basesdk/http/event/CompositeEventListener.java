/*
 * Fans out every OkHttp call and connection event to an ordered array of EventListener instances,
 * so one OkHttpClient slot can drive several monitors at once. Each overridden callback walks the
 * array from index 0 upward and passes the same arguments, unchanged, to each listener. There is
 * no try/catch, so an exception from one listener stops the event from reaching the listeners
 * after it and propagates back into OkHttp. Callbacks that are not overridden here are handled by
 * EventListener itself and are not forwarded.
 */
package com.bi.basesdk.http.event;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Request;
import okhttp3.Protocol;
import okhttp3.Response;

/**
 * 把每个事件依次分发给所有的listener
 */
public final class CompositeEventListener extends EventListener implements ChainedEventListener {

    /**
     * Dispatch order is the array order, and the order is fixed at construction. The field is
     * public and final, so the reference cannot be swapped, but the elements can still be replaced
     * by anyone holding the array.
     */
    public final EventListener[] listeners;

    /**
     * With varargs, a caller that passes an existing array has that same array stored here, so
     * later writes to it change who receives events. An empty argument list gives a listener that
     * ignores every event, and a null array fails on the first event.
     */
    public CompositeEventListener(EventListener... listeners) {
        this.listeners = listeners;
    }

    @Override
    public void callEnd(Call call) {
        for (EventListener listener : listeners) {
            listener.callEnd(call);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // Every listener receives the same IOException instance. If an earlier listener throws
        // while handling the failure, the later listeners never see it.
        for (EventListener listener : listeners) {
            listener.callFailed(call, ioe);
        }
    }

    @Override
    public void callStart(Call call) {
        for (EventListener listener : listeners) {
            listener.callStart(call);
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                           Protocol protocol) {
        for (EventListener listener : listeners) {
            listener.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
    }

    @Override
    public void connectFailed(
            Call call, InetSocketAddress inetSocketAddress,
            Proxy proxy, Protocol protocol, IOException ioe
    ) {
        for (EventListener listener : listeners) {
            listener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        for (EventListener listener : listeners) {
            listener.connectStart(call, inetSocketAddress, proxy);
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        for (EventListener listener : listeners) {
            listener.connectionAcquired(call, connection);
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        for (EventListener listener : listeners) {
            listener.connectionReleased(call, connection);
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // The same List object goes to each listener in turn, so any change one listener makes to
        // it is visible to the listeners that come after it.
        for (EventListener listener : listeners) {
            listener.dnsEnd(call, domainName, inetAddressList);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        for (EventListener listener : listeners) {
            listener.dnsStart(call, domainName);
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        for (EventListener listener : listeners) {
            listener.requestBodyEnd(call, byteCount);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        for (EventListener listener : listeners) {
            listener.requestBodyStart(call);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        for (EventListener listener : listeners) {
            listener.requestHeadersEnd(call, request);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        for (EventListener listener : listeners) {
            listener.requestHeadersStart(call);
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        for (EventListener listener : listeners) {
            listener.responseBodyEnd(call, byteCount);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        for (EventListener listener : listeners) {
            listener.responseBodyStart(call);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        // The same Response reference is handed to every listener. None of them gets its own view
        // of it.
        for (EventListener listener : listeners) {
            listener.responseHeadersEnd(call, response);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        for (EventListener listener : listeners) {
            listener.responseHeadersStart(call);
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        for (EventListener listener : listeners) {
            listener.secureConnectEnd(call, handshake);
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        for (EventListener listener : listeners) {
            // Twenty callbacks are forwarded in total, covering call, DNS, connect, TLS,
            // connection, request and response phases.
            listener.secureConnectStart(call);
        }
    }
}
