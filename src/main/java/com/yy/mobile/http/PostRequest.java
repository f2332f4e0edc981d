/*
 * Sends request parameters as an application/x-www-form-urlencoded POST body, and its constructors
 * only pass their arguments through to AbstractUploadRequest. getRequestBody reads both parameter
 * maps from mRequestParam.
 */
package com.yy.mobile.http;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PostRequest<Response> extends AbstractUploadRequest {

    public PostRequest(java.lang.String url, RequestParam params, ResponseListener listener,
            ResponseErrorListener errorListener) {
        super(url, params, listener, errorListener);
    }

    public PostRequest(java.lang.String url, RequestParam params, ResponseListener listener,
            ResponseErrorListener errorListener, ProgressListener progressListener) {
        super(url, params, listener, errorListener, progressListener);
    }

    public PostRequest(java.lang.String url, RequestParam params, ResponseListener listener,
            ResponseErrorListener errorListener, ProgressListener progressListener, RetryPolicy retryPolicy) {
        super(url, params, listener, errorListener, progressListener, retryPolicy);
    }

    @Override
    public RequestBody getRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        // 添加普通参数
        for (Map.Entry<java.lang.String, java.lang.String> entry : mRequestParam.getUrlParams().entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // 添加数组参数
        for (Map.Entry<java.lang.String, List<java.lang.String>> entry : mRequestParam.getUrlParamsWithArray().entrySet()) {
            // Empty lists add no field, and for a non-empty list only the first value is sent, so
            // ids=[3, 5] becomes ids=3.
            if(entry.getValue().size() > 0) {
                // 不支持数组类型，只取第一个值
                builder.add(entry.getKey(), entry.getValue().get(0));
            }
        }
        return builder.build();
    }

}
