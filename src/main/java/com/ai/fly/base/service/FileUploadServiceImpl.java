package com.ai.fly.base.service;

import com.dralavo.config.RemoteConfigCenter;
import com.dralavo.storage.upload.aliyun.AliyunUploader;
import com.dralavo.storage.upload.core.Uploader;
import com.dralavo.storage.upload.gcs.GcsUploader;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import tv.athena.annotation.ServiceRegister;

import app.log2.LogKt;

import upload.ILog;
import upload.Logger;
import upload.UploadProgress;

@ServiceRegister(serviceInterface = FileUploadService.class)
public class FileUploadServiceImpl implements FileUploadService {

    public Uploader uploader;

    @Override
    public Observable<UploadProgress> uploadFile(String filePath){

        return getUploader().uploadFile(filePath);
    }

    @Override
    public Observable<UploadProgress> uploadFileWithProgress(String filePath) {
        return getUploader().uploadFileWithProgress(filePath);
    }

    /**
     * Remote config "cloud_brand" picks the backend. "gcs" in any letter case selects GCS.
     * "aliyun", a missing key or any other value selects Aliyun.
     */
    public final Uploader resolveUploader() {
        String cloudBrand = RemoteConfigCenter.INSTANCE.getString("cloud_brand", "aliyun");
        if ("gcs".equalsIgnoreCase(cloudBrand)) {
            return initGcsUploader();
        } else if ("aliyun".equalsIgnoreCase(cloudBrand)) {
            return AliyunUploader.INSTANCE;
        }
        return AliyunUploader.INSTANCE;
    }

    /**
     * Routes the GCS uploader's logging into the app log before the uploader is handed out.
     */
    public final Uploader initGcsUploader() {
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

    /**
     * Resolved on first use and then cached, so this instance never sees later changes to
     * cloud_brand.
     */
    public final Uploader getUploader() {
        if (uploader != null) {
            return uploader;

        }
        uploader = resolveUploader();
        logUploaderClass();
        return uploader;
    }
}
