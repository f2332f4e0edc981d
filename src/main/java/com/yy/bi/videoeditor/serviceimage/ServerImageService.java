package com.yy.bi.videoeditor.serviceimage;

import java.io.File;

/** The server style transfer of image inputs (blocking calls). */
public interface ServerImageService {
    /** The uploaded image's URL, or null. */
    String uploadImage(File file);

    /** The token of the job that restyles [imageUrl] in [style], or null. */
    String makeImageByServer(String imageUrl, String style);

    ServerImageQuery.State queryServerImageState(String token);

    String getMsgByCode(int code);
}
