package com.yy.bi.videoeditor.serverapi;

import com.yy.bi.videoeditor.pojo.InputBean;

import java.io.File;

import apiresult.QueryResult;
import apiresult.RequestResult;
import apiresult.UploadResult2;

/** The server AI of the template inputs (blocking calls): upload a file, request a job, poll it. */
public interface ServerAPIService {
    RequestResult requestApi(String serverAiType, InputBean.ServerInputCfg inputCfg);

    UploadResult2 upload(File file);

    QueryResult query(String token);
}
