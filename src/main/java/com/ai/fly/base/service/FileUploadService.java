package com.ai.fly.base.service;

import androidx.annotation.Keep;

import io.reactivex.z;

import y7.d_2;

@Keep
public interface FileUploadService {

    z<d_2> uploadFile(String file);

    z<d_2> uploadFileWithProgress(String file);
}
