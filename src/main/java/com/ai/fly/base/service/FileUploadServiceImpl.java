/*
 * Passes file uploads to an Uploader that is chosen lazily. The first getUploader call registers a
 * RetrofitProvider with NetworkHolder, picks the uploader from the remote config key "cloud_brand"
 * and caches it in the field. Every later call reuses that uploader, so a config change after the
 * first upload has no effect within the same process. Both upload methods return the uploader's
 * progress Observable unchanged.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.login.LoginService;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.config.RemoteConfigCenter;
import com.dralavo.storage.upload.aliyun.AliyunUploader;
import com.dralavo.storage.upload.core.Uploader;
import com.dralavo.storage.upload.gcs.GcsUploader;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import tv.athena.annotation.ServiceRegister;

import app.log2.LogKt;
import app.network.config.NetworkHolder;
import app.network.config.RequestHeaders;
import app.network.config.RetrofitProvider;
import retrofit2.Retrofit;
import tv.athena.core.axis.Axis;

import upload.ILog;
import upload.Logger;
import upload.UploadProgress;

@ServiceRegister(serviceInterface = FileUploadService.class)
public class FileUploadServiceImpl implements FileUploadService {

    /**
     * Null until the first getUploader call.
     */
    public Uploader uploader;

    @Override
    public Observable<UploadProgress> uploadFile(String filePath){

        return getUploader().uploadFile(filePath);
    }

    @Override
    public Observable<UploadProgress> uploadFileWithProgress(String filePath) {
        return getUploader().uploadFileWithProgress(filePath);
    }

    public final Uploader resolveUploader() {
        // Compared case-insensitively: "gcs" selects the GCS uploader after logger setup, and any
        // other value, including the default, returns the default uploader singleton.
        String cloudBrand = RemoteConfigCenter.INSTANCE.getString("cloud_brand", "aliyun");
        if ("gcs".equalsIgnoreCase(cloudBrand)) {
            return initGcsUploader();
        } else if ("aliyun".equalsIgnoreCase(cloudBrand)) {
            return AliyunUploader.INSTANCE;
        }
        return AliyunUploader.INSTANCE;
    }

    public final Uploader initGcsUploader() {
        // Routes the upload library's info and debug logs to the app log before the GCS uploader
        // is returned.
        Logger.INSTANCE.setLogger(new ILog() {
            @Override
            public void info(@NotNull String tag, @NotNull String msg) {
                LogKt.info(tag, msg);
            }

            @Override
            public void debug(@NotNull String tag, @NotNull String msg) {
                LogKt.debug(tag, msg);
            }
        });

        return GcsUploader.INSTANCE;
    }

    public final void logUploaderClass() {
        if (uploader != null) {
            LogKt.info("FileUploadService", uploader.getClass().getName());
        }
    }

    public final Uploader getUploader() {
        if (uploader != null) {
            return uploader;

        }
        // NetworkHolder is set up before the uploader is chosen, so it is in place before the
        // first upload starts.
        joinNetworkHolder();
        uploader = resolveUploader();
        logUploaderClass();
        return uploader;
    }

    /**
     * The uploaders reach the WUP server through NetworkHolder: it gets CommonService's WUP client
     * and the caller's ids (app id 12, as in ReportServiceImpl).
     */
    public static void joinNetworkHolder() {
        CommonService common = Axis.Companion.getService(CommonService.class);
        NetworkHolder.INSTANCE.init(RuntimeContext.getContext(), new RetrofitProvider() {
            @Override
            public Retrofit getRetrofit2() {
                // Looked up on each call rather than captured, so each call returns the WUP
                // Retrofit that CommonService holds at that time.
                return common.getRetrofit(ServerApiType.WUP).getRetrofit();
            }

            @Override
            public RequestHeaders getRequestHeaders() {
                LoginService login = Axis.Companion.getService(LoginService.class);
                // The uid is zero when no LoginService is registered; UA, guid and country are
                // read from CommonService at call time.
                return new RequestHeaders(12, login == null ? 0L : login.getUid(), common.getUA(), common.getGuid(), common.getCountry());
            }
        });
    }
}
