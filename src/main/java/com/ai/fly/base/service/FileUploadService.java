/*
 * Declares file uploads by path string, each returning an Observable of UploadProgress.
 */
package com.ai.fly.base.service;

import androidx.annotation.Keep;

import io.reactivex.Observable;

import upload.UploadProgress;

@Keep
public interface FileUploadService {

    Observable<UploadProgress> uploadFile(String file);

    Observable<UploadProgress> uploadFileWithProgress(String file);
}
