/*
 * Sends JSON bodies by synchronous POST through one shared OkHttp client and turns each answer
 * into a PushHttpResp of status code, message and body text. post calls postHttp and turns an
 * IOException into status -1 with the exception text as reason and a null result. HTTP error
 * statuses such as 500 are not exceptions: they come back with their code and body.
 */
package com.yy.pushsvc.util;

import com.yy.mobile.http.HostInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** JSON posts to the push servers (the placeholder hosts go to the app's servers through HostInterceptor). */
public class PushHttpUtil {
    public static class PushHttpResp {
        public int statusCode;
        public String reason;
        public String result;
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every call so its connections are reused; each connect and each read gives up
     * after 10 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new HostInterceptor())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /** Posts; a failure comes back as status -1 with its reason. */
    public static PushHttpResp post(String url, String body, boolean testMode) {
        try {
            return postHttp(url, body, testMode);
        } catch (IOException e) {
            PushHttpResp resp = new PushHttpResp();
            resp.statusCode = -1;
            resp.reason = e.toString();
            return resp;
        }
    }

    public static PushHttpResp postHttp(String url, String body, boolean testMode) throws IOException {
        PushLog.inst().log("PushHttpUtil.post " + url + (testMode ? " (test)" : ""));
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        // execute blocks the calling thread; try-with-resources closes the response only after the
        // body has been read into a string, and testMode changes nothing but the log line.
        try (Response response = CLIENT.newCall(request).execute()) {
            PushHttpResp resp = new PushHttpResp();
            resp.statusCode = response.code();
            resp.reason = response.message();
            resp.result = response.body() == null ? null : response.body().string();
            return resp;
        }
    }
}
