/*
 * Sends one HTTP request through an OkHttp call and turns the reply into a ResponseData, looping
 * on the same request whenever the request's retry policy accepts a failure. performRequest adds
 * conditional-cache headers from the cached entry and the static common headers.
 * executeOkHttpRequest merges those with the request's own headers and params, then runs the call
 * synchronously. entityToBytes reads the body, gunzipping it or copying it through a pooled buffer
 * with progress reports. Status 304 and 2xx return a result; other codes and I/O failures become
 * retries or typed errors. mCall and progressStep are per-instance state, so abort cancels only
 * the last call this instance started.
 */
package com.yy.mobile.http;

import android.os.SystemClock;

import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.Ticker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * 基础网络实现,也可以实施自己的Network
 */
public class BaseNetwork implements Network {

    /**
     * 请求超过3秒就标记为慢请求
     */
    public static int SLOW_REQUEST_THRESHOLD_MS = 3000;

    /**
     * Substring searched in a SocketException message; a match is retried like a timeout instead
     * of being reported as an I/O failure.
     */
    public static final String SOCKET_ERR_RESET_BY_PEER = "Connection reset by peer";

    /**
     * Divisor for the progress threshold: with 100, progress is posted about every 1% of the
     * declared body length.
     */
    public static final long DEFAULT_PROGRESS_PERCENT = 100;

    /**
     * Bytes read since the last progress report. It lives on the instance and is reset only when a
     * report fires, so a leftover count carries into the next body this instance reads.
     */
    public long progressStep = 0;

    /**
     * Divisor that needProgress applies to the content length. A larger value gives finer, more
     * frequent progress reports.
     */
    public long progressPercent = DEFAULT_PROGRESS_PERCENT;

    // OkHttprequest Object
    public okhttp3.Request mRequest;

    /**
     * Headers sent with every request from every instance. The map is shared statically and is
     * read on each attempt.
     */
    public static Map<String, String> COMMON_HEADERS;

    /**
     * Call from the latest executeOkHttpRequest. It is kept so abort can cancel it from another
     * thread while execute blocks.
     */
    public Call mCall;

    public static void setCommonHeaders(Map<String, String> extraHeaders) {
        // Stores the caller's map by reference, so later changes to that map show up in the next
        // request; passing null turns common headers off.
        BaseNetwork.COMMON_HEADERS = extraHeaders;
    }

    public BaseNetwork() {

    }

    private void addCommonHeaders(Map<String, String> headersMap) {
        // Runs after the cache headers are added, so a common header with the same name replaces
        // If-None-Match or If-Modified-Since.
        if (COMMON_HEADERS != null && !COMMON_HEADERS.isEmpty()) {
            headersMap.putAll(COMMON_HEADERS);
        }
    }

    /**
     * url编码
     */
    public static String getValueEncoded(String str, String charset) {
        // A null input gives the four-letter text "null", not a null reference.
        if (str == null) {
            return "null";
        }

        // Scans for any character outside printable ASCII (32 to 126). Only then is the whole
        // string URL-encoded, so "abc" comes back unchanged but "a b\n" is encoded as a unit. If
        // the charset is rejected, the original string is returned.
        for (int i = 0, n = str.length(); i < n; i++) {
            char c = str.charAt(i);
            if (c > 31 && c < 127) {
                continue;
            }
            try {
                HttpLog.e("zhangsan,URLEncoder.encode 中文 :" + str);
                return URLEncoder.encode(str, charset);
            } catch (Exception e) {
                HttpLog.e("zhangsan,URLEncoder.encode error :" + str);
                return str;
            }
        }
        return str;
    }

    public static boolean isUTF_8(byte[] responseData) {
        // Checks only for the UTF-8 byte order mark EF BB BF at the start. A UTF-8 body without
        // that mark gives false, and so does any array shorter than three bytes.
        if (responseData.length < 3)
            return false;

        int c1 = (int) responseData[0] & 0xFF;
        int c2 = (int) responseData[1] & 0xFF;
        int c3 = (int) responseData[2] & 0xFF;

        return c1 == 0xef && c2 == 0xbb && c3 == 0xbf;
    }

    /**
     * 创建Http请求
     */
    public HttpUriRequest createHttpRequest(
            Request<?> request,
            Map<String, String> additionalHeaders) throws AuthFailureError {

        // Method codes are 0 GET, 1 POST, 2 PUT and 3 DELETE, the same mapping
        // executeOkHttpRequest uses. Only POST and PUT carry the request's entity, and an unknown
        // code is logged and sent as GET.
        switch (request.getMethod()) {
            case 0: // GET
                return new HttpGet(request.getUrl());
            case 3: // DELETE
                return new HttpDelete(request.getUrl());
            case 1: { // POST
                HttpPost postRequest = new HttpPost(request.getUrl());
                postRequest.setEntity(request.getPostEntity());
                return postRequest;
            }
            case 2: { // PUT
                HttpPut putRequest = new HttpPut(request.getUrl());
                putRequest.setEntity(request.getPostEntity());
                return putRequest;
            }
            default:
                HttpLog.e("Unknown request method.");
                return new HttpGet(request.getUrl());
        }
    }

    public static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        // setHeader replaces any header with the same name, so each key ends up with exactly one
        // value.
        Set<String> keySet = headers.keySet();
        for (String key : keySet) {
            httpRequest.setHeader(key, headers.get(key));
        }

    }

    public static void addHttpParams(HttpUriRequest httpRequest, Map<String, Object> params) {
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            // Each entry becomes an Apache HTTP parameter on the request, not a header and not a
            // query parameter.
            httpRequest.getParams().setParameter(key, params.get(key));
        }
    }

    /**
     * 处理网络发生异常的情况
     */
    public void attemptRetryOnException(String resultTicker, Request<?> request, RequestError exception)
            throws RequestError {
        // The retry policy decides whether the loop in performRequest goes on: returning normally
        // means try again, and throwing RequestError means give up.
        RetryPolicy retryPolicy = request.getRetryPolicy();
        // Read before the policy runs, so both log lines report the timeout that was in force for
        // the failed attempt.
        int oldTimeout = request.getTimeoutMs();
        try {
            retryPolicy.retry(request, exception);
        } catch (RequestError e) {
            HttpLog.e("%s timeout giveup,timeout=%s",
                    resultTicker,
                    oldTimeout);
            throw e;
        }
        HttpLog.v("%s %s retry,timeout=%s",
                Thread.currentThread().getName(),
                resultTicker,
                oldTimeout);
    }

    /**
     * 追加cache请求头
     */
    public void addCacheHeaders(Map<String, String> headers, Cache.Entry cacheEntry) {
        // Without a cached entry the request goes out unconditionally and cannot get a 304.
        if (cacheEntry == null) {
            return;
        }
        // Sending the cached ETag and date makes this a conditional request, so the server can
        // answer 304 and performRequest serves the cached data instead.
        if (cacheEntry.etag != null) {
            headers.put("If-None-Match", cacheEntry.etag);
        }

        if (cacheEntry.serverDate > 0) {
            Date refTime = new Date(cacheEntry.serverDate);
            // Formats the server date with Apache DateUtils in the standard HTTP date form that
            // If-Modified-Since expects.
            String httpTime = DateUtils.formatDate(refTime);
            headers.put("If-Modified-Since", httpTime);
        }
    }

    // 返回响应体的原始流
    private InputStream getContentStream(Response response) throws IOException {
        if (response.header("Content-Encoding") != null && response.header("Content-Encoding").equals("gzip")) {
            new GZIPInputStream(response.body().byteStream());
        }
        return response.body().byteStream();
    }

    public InputStream getContentStream(HttpEntity entity) throws IOException {
        // Unlike the OkHttp path, this match on "gzip" ignores case. Each element of the
        // Content-Encoding header is checked, and the first gzip match wraps the content.
        final Header contentEncoding = entity.getContentEncoding();
        if (contentEncoding != null) {
            final HeaderElement[] elements = contentEncoding.getElements();
            for (HeaderElement element : elements) {
                if (element.getName().equalsIgnoreCase("gzip")) {
                    HttpLog.v("Use gzip decode");
                    return new GZIPInputStream(entity.getContent());
                }
            }
        }
        return entity.getContent();
    }

    /**
     * 将返回结果转换成bytes
     */
    public byte[] entityToBytes(Request<?> request, Response response)
            throws IOException, ServerError {

        byte[] result = new byte[0];
        // Only an exact, case-sensitive "gzip" Content-Encoding takes this branch. It inflates the
        // body in 4 KB chunks into an unpooled stream and posts no progress.
        if (response.header("Content-Encoding") != null && response.header("Content-Encoding").equals("gzip")) {
            long needSize = response.body().contentLength();
            byte[] buffer = new byte[4096];

            long tick = SystemClock.uptimeMillis();
            GZIPInputStream gis;
            int n = 0;
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            gis = new GZIPInputStream(response.body().byteStream());

            while ((n = gis.read(buffer)) != -1) {
                content.write(buffer, 0, n);
            }
            gis.close();

            result = content.toByteArray();

            if (HttpLog.isDebug()) {
                HttpLog.v("%s copy Gzip response body timecost=%d",
                        Thread.currentThread().getName(),
                        SystemClock.uptimeMillis() - tick);
            }
        } else {

            // Uncompressed bodies are copied through a buffer from the processor's shared pool.
            // The output stream is sized from the declared Content-Length to limit regrowth.
            ByteArrayPool byteArrayPool = request.getRequestProcessor().getByteArrayPool();

            PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(
                    byteArrayPool, (int) response.body().contentLength());

            InputStream inputStream = null;
            byte[] buffer = null;

            try {
                inputStream = response.body().byteStream();
                if (inputStream == null) {
                    // A body stream that cannot be opened is reported as a server failure, not as
                    // an empty result.
                    throw new ServerError();
                }

                buffer = byteArrayPool.getBuf(1024);
                int count;
                long transferred = 0;
                long needSize = response.body().contentLength();

                while ((count = inputStream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                    transferred += count;
                    // needProgress rations the updates. For example, with a 1,000-byte body and
                    // progressPercent 100, a report goes out after each 11 or more bytes
                    // accumulated, and once more when transferred reaches 1,000.
                    if (needProgress(count, needSize, request, transferred)) {
                        request.postProgress(new ProgressInfo(transferred, needSize));
                    }
                }

                result = bytes.toByteArray();
            } catch (OutOfMemoryError e) {
                HttpLog.e(e, "Bytes.toByteArray from network oom.");
                // After an out-of-memory error the method asks for a collection and rethrows as
                // IOException, so performRequest's IOException handling takes over.
                System.gc();
                throw new IOException("Bytes.toByteArray from network oom.", e);
            } finally {
                try {
                    response.body().close();
                    // Close the InputStream and release the resources by "consuming the content".
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            HttpLog.e(e, "InputStream close error.", e);
                        }
                    }
                } catch (Exception e) {
                    HttpLog.v("entity to bytes consumingContent error");
                }
                // Runs on every path, so the pooled buffer goes back to the pool and the output
                // stream is closed even when reading fails.
                byteArrayPool.returnBuf(buffer);
                bytes.close();
            }
        }
        return result;
    }

    public boolean needProgress(long n, long needSize, Request<?> request, long transferred) {
        // No listener or an unknown length (negative) means no reports, and progressStep is left
        // untouched.
        if (request.getProgressListener() == null) {
            return false;
        }
        if (needSize < 0) {
            return false;
        }
        progressStep += n;
        // 大于百分之一才上报进度, 或者传送完毕, 最后上报一次
        if (progressStep > (needSize / progressPercent) || transferred >= needSize) {
            // Resetting here makes each report need a fresh run of bytes above needSize /
            // progressPercent.
            progressStep = 0;
            return true;
        }
        return false;
    }

    @Override
    public ResponseData performRequest(Request<?> request) throws RequestError {
        // Measured once, before the loop, so the slow-request check covers all retries together,
        // not just the last attempt.
        long requestStart = SystemClock.elapsedRealtime();
        int loopCount = 0;
        Ticker printer = null;
        Response response = null;

        while (true) {
            // Declared outside the try so the catch blocks can tell whether a body was read before
            // the failure.
            byte[] responseContents = null;
            Map<String, String> responseHeaders = new HashMap<String, String>();
            response = null;

            try {
                // A leftover ticker means the previous pass failed and the loop is retrying, so
                // its timings are logged and the retry counter goes up.
                if (printer != null) {
                    loopCount++;
                    HttpLog.v(Thread.currentThread().getName() + "loopcnt:" + loopCount + printer.toString());
                    printer = null;
                }

                // 添加缓存相关的网络请求头
                HashMap<String, String> headers = new HashMap<>();
                // Built fresh on every pass, so cache and common headers are read again on each
                // retry.
                addCacheHeaders(headers, request.getCacheEntry());


                String requestUrl = request.getUrl();
                // 耗时debug调试
                boolean timeCheckEnabled = HttpLog.isDebug();
                if (timeCheckEnabled) {
                    printer = new Ticker(requestUrl);
                }

                addCommonHeaders(headers);
                HttpLog.i("HttpRequestUrl:" + request.getUrl());

                if (printer != null) {
                    printer.start("executeRequest", false);
                }
                // 向服务器发起请求
                response = executeOkHttpRequest(request, headers);
                if (printer != null) {
                    printer.stop("executeRequest", false);
                }
                int statusCode = response.code();
                // 获取到结果
                HttpLog.i("response:" + statusCode+" HttpRequestUrl:"+request.getUrl());
                HttpLog.v(Thread.currentThread().getName() + " Network status code is %d", statusCode);
                responseHeaders = convertHeaders(response.headers());
                // A 304 reuses the cached entry's bytes and marks the result as not modified. No
                // body is read from the network.
                if (statusCode == HttpStatus.SC_NOT_MODIFIED) { // 服务器返回代码304 网络缓存数据
                    ResponseData response304 = new ResponseData(HttpStatus.SC_NOT_MODIFIED,
                            request.getCacheEntry().data, responseHeaders,
                            true);
                    if (printer != null) {
                        HttpLog.v(Thread.currentThread().getName() + printer.toString());
                    }
                    return response304;
                } else if (response.body() == null) {
                    responseContents = new byte[0];
                } else {
                    if (printer != null) {
                        printer.start("entityToBytes", false);
                    }
                    responseContents = entityToBytes(request, response);
                    if (printer != null) {
                        printer.stop("entityToBytes", false);
                    }
                }

                // Elapsed time since the first attempt, including earlier failed attempts and
                // their retries.
                long requestLifetime = SystemClock.elapsedRealtime() - requestStart;

                // 判断一个请求是否慢请求，如果是满请求将打印出日志记录
                logSlowRequests(requestLifetime, request, statusCode);

                // 状态码200到299返回成功，否则失败
                if (statusCode >= 200 && statusCode <= 299) {
                    ResponseData responseData = new ResponseData(statusCode,
                            responseContents,
                            responseHeaders,
                            false);

                    if (printer != null) {
                        HttpLog.v(Thread.currentThread().getName() + printer.toString());
                    }
                    return responseData;
                }

                if (printer != null) {
                    HttpLog.v(Thread.currentThread().getName() +
                            " Seq=" + request.getSequence() +
                            " " + printer.toString());
                }
                throw new IOException();
            } catch (SocketTimeoutException e) {
                // 重试请求
                HttpLog.e("zhangsan,localIP:" + NetworkUtils.getIpDnsInfo().getIp() + " SocketTimeoutException " + e.getMessage() + ",url:" + request.getUrl());
                attemptRetryOnException("Socket", request, new TimeoutError(e));
            } catch (ConnectTimeoutException e) {
                HttpLog.e("zhangsan,localIP:" + NetworkUtils.getIpDnsInfo().getIp() + " no connection error " + e.getMessage() + ",url:" + request.getUrl());
                attemptRetryOnException("Connection", request, new TimeoutError(e));
            } catch (MalformedURLException e) {
                String ip = NetworkUtils.getIpDnsInfo().getIp();
                HttpLog.e(e, Thread.currentThread().getName() + " localIP:" + ip + " Bad URL " + request.getUrl());
                throw new RuntimeException("localIP:" + ip + " Bad URL :" + request.getUrl(), e);
            } catch (IOException e) {
                int statusCode = 0;
                // A reset by the peer is retried through the retry policy; any other socket error
                // goes on to the status checks below.
                if (e instanceof SocketException) {
                    if (handleSocketException(request, (SocketException) e)) {
                        continue;
                    }
                }

                // A null response means the request never got a reply, so the failure is reported
                // as having no connection.
                if (response != null) {
                    statusCode = response.code();
                } else {
                    HttpLog.e(Thread.currentThread().getName() + "zhangsan, no connection error " + e.getMessage() + ",url:" + request.getUrl());
                    throw new NoConnectionError(e);

                }

                HttpLog.e(e, Thread.currentThread().getName() + "zhangsan, Unexpected response code %d for %s", statusCode,
                        request.getUrl());
                // A body was read, so the server answered with a status outside 2xx. 401 and 403
                // are retried as auth failures; any other code is logged with its body and thrown
                // as ServerError.
                if (responseContents != null) {
                    ResponseData networkResponse = new ResponseData(statusCode,
                            responseContents,
                            responseHeaders,
                            false);

                    if (statusCode == HttpStatus.SC_UNAUTHORIZED ||
                            statusCode == HttpStatus.SC_FORBIDDEN) {
                        attemptRetryOnException("auth", request, new AuthFailureError(networkResponse));
                    } else {
                        String body;

                        byte[] data = networkResponse.data;
                        // The body text is logged only when it starts with a UTF-8 byte order
                        // mark; otherwise only its length is logged.
                        if (isUTF_8(data)) {
                            body = new String(networkResponse.data);
                        } else {
                            body = "not utf8 format, length=" + data.length;
                        }

                        String ip = NetworkUtils.getIpDnsInfo().getIp();
                        HttpLog.e(e, Thread.currentThread().getName() + " localIP:" + ip + " Server error code:" + networkResponse.statusCode + ", url:" + request.getUrl() + ", data:" + body);
                        throw new ServerError(networkResponse);
                    }
                } else {
                    // A reply with no body read, for example when reading the body failed, gives a
                    // NetworkError.
                    throw new NetworkError(e);
                }
            } finally {
                // Runs on every pass, including a return or a retry, so each attempt's response
                // body is released.
                if (response != null) {
                    // 释放系统资源
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        }
    }

    public void logSlowRequests(long requestLifetime, Request<?> request,
                                int statusCode) {
        // Logs only in debug builds, and only when the whole request took longer than the static
        // threshold.
        if (requestLifetime > SLOW_REQUEST_THRESHOLD_MS && HttpLog.isDebug()) {
            HttpLog.d("Slow request lifetime=%d, sc=%d, retryCount=%s, request=%s ",
                    requestLifetime,
                    statusCode,
                    request.getRetryPolicy().getCurrentRetryCount(),
                    request);
        }
    }

    public static Map<String, String> convertHeaders(Headers headers) {
        Map<String, String> result = new HashMap<String, String>();
        // OkHttp's Headers.get returns the last value for a name, so a repeated header such as
        // Set-Cookie keeps only its last value here.
        for (String s : headers.names()) {
            result.put(s, headers.get(s));
        }
        return result;
    }

    public boolean handleSocketException(Request request, SocketException e)
            throws RequestError {
        String msg = e.getMessage();
        // Matches only on the message text, so a SocketException with no message is never retried
        // here.
        if (msg != null && msg.contains(SOCKET_ERR_RESET_BY_PEER)) {
            attemptRetryOnException(SOCKET_ERR_RESET_BY_PEER, request, new TimeoutError());
            return true;
        }
        return false;
    }

    public Response executeOkHttpRequest(Request<?> request,
                                         Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError, IllegalStateException {
        // Builderl for create request object
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();

        // GET and DELETE are sent without a body; POST and PUT send the request's own body. An
        // unknown code is logged and sent as GET, the same as createHttpRequest.
        switch (request.getMethod()) {
            case 0: // GET
                requestBuilder.get();
                break;
            case 3: // DELETE
                requestBuilder.delete();
                break;
            case 1: // POST
                requestBuilder.post(request.getRequestBody());
                break;
            case 2: // PUT
                requestBuilder.put(request.getRequestBody());
                break;
            default:
                HttpLog.e("Unknown request method.");
                requestBuilder.get();
        }

        // merge headers for okhttp
        Map<String, String> realHeaders = new HashMap<>();
        Set<String> headerNames = additionalHeaders.keySet();
        for (String headerName : headerNames) {
            realHeaders.put(headerName,additionalHeaders.get(headerName));
        }
        headerNames = request.getHeaders().keySet();
        for (String headerName : headerNames) {
            realHeaders.put(headerName,request.getHeaders().get(headerName));
        }

        // merge httpparams to headers
        for (String headerName : request.getHttpParams().keySet()) {
            realHeaders.put(headerName,request.getHttpParams().get(headerName).toString());
        }
        // specified default url
        String renewUrl = request.getUrl();
        requestBuilder.url(renewUrl);
        // if we set virtual-host in HttpParams, we just set it as the Header of the real HOST
        if (request.getHttpParams().containsKey("http.virtual-host")) {
            realHeaders.put("Host", HttpsParser.getHost(request.getHttpParams().get("http.virtual-host").toString()));
        }

        // set headers for request object
        for (String headerName : realHeaders.keySet()) {
            requestBuilder.a(headerName, realHeaders.get(headerName));
        }

        // Stored on the instance together with mCall, so a later abort can reach the call in
        // flight.
        mRequest = requestBuilder.build();
        // get okhttp client
        mCall = BaseHttpClient.getOkHttpClient().newCall(mRequest);
        // Blocks the calling thread until the server replies or the call fails or is cancelled;
        // failures come out as IOException for performRequest to classify.
        Response result = mCall.execute();
        return result;
    }

    @Override
    public void abort() {
        // Before any request has run there is nothing to cancel. Afterwards, only the latest call
        // is cancelled.
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
