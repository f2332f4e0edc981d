/*
 * Groups multipart content-type strings that the multipart parameter annotations use as their
 * defaults.
 */
package http

/**
 * @suppress HTTP请求相关常量
 */
object Constants {

    object MultipartType {
        /**
         * 上传表单
         */
        const val MULTIPART_FORM_DATA = "multipart/form-data"

        const val MULTIPART_MIXED = "multipart/mixed"
    }
}
