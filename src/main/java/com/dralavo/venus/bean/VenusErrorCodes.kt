/*
 * Negative codes for model list, download, checksum and unzip failures, with @JvmField exposing
 * each one as a static Java field.
 */
package com.dralavo.venus.bean

object VenusErrorCodes {
    @JvmField
    val MODEL_LIST_FAILED = -110
    @JvmField
    val NO_MODEL_OF_TYPE = -111
    @JvmField
    val DOWNLOAD_FAILED = -112
    @JvmField
    val MD5_MISMATCH = -113
    @JvmField
    val UNZIP_FAILED = -114
    @JvmField
    val NEG_115 = -115
    @JvmField
    val NEG_116 = -116
}
