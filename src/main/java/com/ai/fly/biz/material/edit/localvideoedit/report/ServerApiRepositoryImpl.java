/*
 * Talks to a PHP backend through Retrofit in three ways: a token query, a signed submission and a
 * signed multipart file upload. The build*Call methods assemble calls on the shared apiService
 * proxy. query, requestApi and upload run those calls synchronously and turn HTTP errors and
 * exceptions into result objects with a code and message. Creating an instance registers
 * applyUploadTimeout with CommonService, so requests that carry the upload route get longer
 * timeouts. upload also reports its outcome and elapsed time as statistics events.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ai.fly.base.repository.BaseRepository;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.service.CommonService;
import com.ai.fly.base.service.PhpHttpClientInterceptor;
import com.ai.fly.utils.DurationUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralavo.commonutil.util.EnvUtil;
import com.dralavo.commonutil.util.SignUtil;
import com.dralavo.log.Logger2;
import com.yy.bi.videoeditor.interfaces.AppServices;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import apiresult.QueryResult;
import apiresult.RequestResult;
import apiresult.UploadResult2;
import json.JsonUtils;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;

@ServiceRegister(serviceInterface = ServerAPIService.class)
public class ServerApiRepositoryImpl extends BaseRepository implements ServerAPIService {

    private static final String TAG = "ServerAPIRepositoryImpl";

    /**
     * Field initializers run before the constructor body, so this reference is already set when
     * the constructor registers it.
     */
    public PhpHttpClientInterceptor interceptor = ServerApiRepositoryImpl::applyUploadTimeout;

    public ServerApiRepositoryImpl() {
        // If the CommonService lookup returns null, the interceptor is never registered and
        // uploads keep the default timeouts.
        CommonService service = Axis.Companion.getService(CommonService.class);
        if (service != null) {
            service.addPhpHttpClientInterceptor(interceptor);
        }
    }

    /**
     * Upload target; in the test environment the test address replaces the image server address.
     */
    public final String getPhpUrl() {
        return EnvUtil.isTestEnv() ? "https://test-api.example/index.php" : getImgServerUrl();
    }

    public final String getApiUrl() {
        return EnvUtil.isTestEnv() ? "https://test-api.example/index.php" : getApiServerUrl();
    }

    /**
     * Built once per instance from the PHP-type Retrofit supplied by BaseRepository; every
     * build*Call method goes through this proxy.
     */
    public PhpApi apiService = getRetrofit(ServerApiType.PHP).create(PhpApi.class);

    public interface PhpApi {
        /**
         * 查询
         */
        @POST
        Call<QueryResult> query(
                @Url String url,
                @Query("r") String r,
                @Query("token") String token
        );

        /**
         * 提交
         */
        @POST
        Call<RequestResult> requestApi(
                @Url String url,
                @Query("r") String r,
                @Query("data") String cardScene,
                @Query("timestamp") String timestamp,
                @Query("sign") String sign
        );

        /**
         * 上传文件
         */
        @Multipart
        @POST
        Call<UploadResult2> uploadFile(
                @Url String url,
                @QueryMap Map<String, String> data,
                @Part MultipartBody.Part file
        );
    }

    /**
     * 构建查询的调用
     */
    public final Call<QueryResult> buildQueryCall(@NotNull String url, String token) {
        // The route is fixed, so the token is the only caller-supplied value besides the URL.
        return apiService.query(url, "ai/query",token);
    }

    /**
     * 构建提交的调用
     */
    public final Call<RequestResult> buildRequestCall(@NotNull String url, String r, String data) {
        // Whole seconds since the epoch, for example 1234567890 ms becomes "1234567"; the same
        // string is both sent and signed, so the two stay consistent.
        String timestamp = "" + System.currentTimeMillis() / 1000;
        String route = "ai/" + r;
        // The signed text joins the prefixed route, the lowercased OS header and the timestamp,
        // for example "route:ai/foo&call_from:<os>&content:1234567".
        String content = "route:" + route +
                "&call_from:" + Axis.Companion.getService(CommonService.class).getHeaderDwOs().toLowerCase() +
                "&content:" + timestamp.replace(" ", "");

        String sign = SignUtil.sign(content);
        return apiService.requestApi(url, route, data, timestamp, sign);
    }

    /**
     * 构建上传文件的调用
     */
    public final Call<UploadResult2> buildUploadCall(File file) {
        // Same signing scheme as buildRequestCall, but with the fixed upload route.
        String timestamp = "" + System.currentTimeMillis() / 1000;
        String route = "index/uploadFile";
        String content = "route:" + route +
                "&call_from:" + Axis.Companion.getService(CommonService.class).getHeaderDwOs().toLowerCase() +
                "&content:" + timestamp.replace(" ", "");

        String sign = SignUtil.sign(content);

        Map<String, String> params = new HashMap<>();
        // applyUploadTimeout matches this "r" value to lengthen the timeouts for this call only.
        params.put("r", route);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        // 解析出mime_type
        String mime_type = resolveMimeType(Uri.fromFile(file));
        if (mime_type == null) {
            mime_type = getMimeTypeFromUrl(file.getAbsolutePath());
            if (mime_type == null) {
                mime_type = "application/*";
            }
        }
        params.put("mime_type", mime_type);

        // The same MIME type goes into the query parameters and into the part's content type.
        RequestBody upload = RequestBody.create(MediaType.parse(mime_type), file);
        // The file is sent under the form field "upload", using the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", file.getName(), upload);
        return apiService.uploadFile(getPhpUrl(), params, body);
    }
    
    /**
     * 查询
     */
    @Override
    public QueryResult query(String token) {
        try {
            // execute() blocks the calling thread until the response arrives or an exception is
            // thrown.
            Response<QueryResult> res = buildQueryCall(getApiUrl(), token).execute();
            if (res.isSuccessful()) {
                return res.body();
            } else {
                // A non-2xx status is wrapped with the HTTP code and reason phrase instead of a
                // parsed body.
                QueryResult queryResult = new QueryResult();
                queryResult.code = res.code();
                queryResult.msg = res.message();
                return queryResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Reached only after an exception; the fixed -75 stands apart from positive HTTP status
        // codes.
        QueryResult queryResult = new QueryResult();
        queryResult.code = -75;
        queryResult.msg = "Network error.";
        return queryResult;
    }

    /**
     * 提交
     */
    @Override
    public RequestResult requestApi(String r, InputBean.ServerInputCfg inputCfg) {
        try {
            // The input config is serialized to JSON and sent as the "data" query parameter.
            String cfg = JsonUtils.toJson(inputCfg);
            Response<RequestResult> res = buildRequestCall(getApiUrl(), r, cfg).execute();
            if (res.isSuccessful()) {
                return res.body();
            } else {
                RequestResult requestResult = new RequestResult();
                requestResult.code = res.code();
                requestResult.msg = res.message();
                return requestResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Exception path, reported with the fixed code -76.
        RequestResult requestResult = new RequestResult();
        requestResult.code = -76;
        requestResult.msg = "Network error.";
        return requestResult;
    }

    /**
     * 上传文件
     */
    @Override
    public UploadResult2 upload(File file) {
        UploadResult2 result = null;
        String errorMsg = null;
        // Start time for the duration event sent in finally.
        long beginTick = System.currentTimeMillis();
        try {
            Response<UploadResult2> res = buildUploadCall(file).execute();
            if (res.isSuccessful()) {
                Logger2.info(TAG, "uploadFile is Successful");
                result = res.body();
                // Success needs a success flag, a data object and a network URL; for example, a
                // success flag with an empty url still falls into the failure branch.
                if (result != null && result.isSuccess() && result.data != null
                        && URLUtil.isNetworkUrl(result.data.url)) {
                    Logger2.info(TAG, "uploadFile success " + result.data.url);
                    errorMsg = "成功";
                } else if (result != null) {
                    Logger2.error(TAG, "uploadFile failed. code=" + result.code + ", msg=" + result.msg);
                    errorMsg = "失败(" + result.code + ")," + result.msg;
                    // The failed body is replaced by a fresh object carrying only code and msg, so
                    // its data never reaches the caller.
                    UploadResult2 failed = result;
                    result = new UploadResult2();
                    result.code = failed.code;
                    result.msg = failed.msg;
                } else {
                    Logger2.error(TAG, "uploadFile result is null");
                    errorMsg = "失败(result is null)";
                    result = new UploadResult2();
                    result.code = -63;
                    result.msg = "Network error.";
                }
            } else {
                Logger2.error(TAG, "uploadFile is not Successful, " + res.code());

                errorMsg = "失败(httpcode=" + res.code() + ")";
                // On an HTTP failure, the status code becomes the result code and the message is
                // generic.
                result = new UploadResult2();
                result.code = res.code();
                result.msg = "Network error.";
            }

            return result;
        } catch (SocketTimeoutException ex) {
            Logger2.exception(TAG, ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            errorMsg = ex.getMessage();

            // Timeouts get -55 and "Timeout", so callers can tell them apart from the other
            // exceptions, which are reported as -58.
            result = new UploadResult2();
            result.code = -55;
            result.msg = "Timeout";

            return result;
        } catch (Exception ex) {
            Logger2.exception(TAG, ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            errorMsg = ex.getMessage();

            result = new UploadResult2();
            result.code = -58;
            result.msg = "Network error.";

            return result;
        } finally {
            // Runs on every return path and also when a throwable escapes; errorMsg is still null
            // only if the caught exception had no message or something other than an Exception was
            // thrown.
            AppServices.getInstance().getStatistic().reportEvent("ServerImageHandlerUploadResult", errorMsg == null ? "未知错误" : errorMsg);
            AppServices.getInstance().getStatistic().reportEvent("ServerImageHandlerUploadSpendTime", DurationUtil.formatDuration(System.currentTimeMillis() - beginTick));
        }
    }

    /**
     * 解析出文件的mimetype格式
     */
    public String resolveMimeType(@NotNull Uri uri) {
        String type;
        final String scheme = uri.getScheme();
        // Content URIs are resolved through the ContentResolver; anything else, including the file
        // URIs from buildUploadCall, is looked up by extension.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            type = RuntimeInfo.getAppContext().getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // Lowercasing lets "CLIP.MP4" match the same map entry as "clip.mp4".
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        return type;
    }

    public static String getImgServerUrl() {
        return "https://img.example/index.php";
    }

    public static String getApiServerUrl() {
        return "https://api.example/index.php";
    }

    /**
     * Unlike resolveMimeType, this looks up the extension without lowercasing it.
     */
    public static String getMimeTypeFromUrl(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }

    // 上传文件接口的超时时间设置成80秒
    public static Interceptor.Chain applyUploadTimeout(Interceptor.Chain builder) {
        // "r" is read from the outgoing request's URL, which is where buildUploadCall puts it as a
        // query parameter.
        Uri uri = Uri.parse(builder.request().url().toString());
        // Timeouts rise to 80 seconds only when the "r" query parameter is exactly
        // "index/uploadFile"; every other request passes through unchanged.
        String r = uri.getQueryParameter("r");
        if (!TextUtils.isEmpty(r) && r.equals("index/uploadFile")) {
            Logger2.debug("ServerAPIRepositoryImpl", "通用服务端接口的上传超时时间设置成80");
            return builder.withConnectTimeout(80, TimeUnit.SECONDS)
                    .withReadTimeout(80, TimeUnit.SECONDS)
                    .withWriteTimeout(80, TimeUnit.SECONDS);
        } else {
            return builder;
        }
    }


}
