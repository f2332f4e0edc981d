/*
 * Unpacks a file into a folder named after that file. unzip renames the file to name + ".zip",
 * then unzipFile writes every entry flattened into outFileName/<name>. unzipFile deletes the
 * archive and calls unZipComplete. Errors reported by unzip go to unZipError. Both outcomes go
 * through the static listener, so setListener must be called before unzip.
 */
package com.ai.fly.utils;

import android.text.TextUtils;

import com.dralavo.commonutil.util.ErrorLogger;
import com.dralavo.log.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

    /**
     * Static and shared, so the last listener set receives every outcome.
     */
    public static UnzipListener listener;

    /**
     * Set by unzip and read by unzipFile as the subfolder name; calling unzipFile directly uses
     * the name left by the last unzip call.
     */
    public static String fileName;

    //此方法为公开的解压缩方法
    public static void unzip(String dstFilePath,String outFileName) {
        try {
            File dstFile = new File(dstFilePath);
            // For example, "/data/m/pack" gives fileName "pack" and the archive path
            // "/data/m/pack.zip".
            fileName = dstFile.getName();
            File dstZipFile = new File(dstFilePath + ".zip");
            // Only an existing regular file is processed; anything else is reported as an error.
            if (dstFile.isFile() && dstFile.exists()) {
                // After a successful rename the original path no longer exists.
                boolean flag = dstFile.renameTo(dstZipFile);
                if (flag){
                    unzipFile(dstZipFile, outFileName);
                } else {
                    ErrorLogger.report("SDK素材文件rename失败");
                    listener.unZipError();
                }
            } else {
                ErrorLogger.report("SDK素材文件rename失败");
                listener.unZipError();
            }
        } catch (Exception e) {
            // Also catches IOExceptions thrown by unzipFile, so extraction failures reach
            // unZipError.
            e.printStackTrace();
            ErrorLogger.report("SDK素材文件解压失败");
            listener.unZipError();
        }
    }

    public static void setListener(UnzipListener unzipListener) {
        listener = unzipListener;
    }

    public interface UnzipListener {
        void unZipError();

        void unZipComplete();
    }
        /**
         * 解压缩ZIP包
         * zipFile 待解压的ZIP文件
         * outFilePath 将文件解压到这个目录下
         */
        public static void unzipFile(File zipFile, String outFilePath)
        throws IOException {
        //源文件必须存在，输出路径不能为空
            if (zipFile != null && zipFile.exists() && !TextUtils.isEmpty(outFilePath)){
                // Reached only when the archive exists and the output path is non-empty; otherwise
                // the method returns without notifying the listener.
                ZipFile dstZip = new ZipFile(zipFile, ZipFile.OPEN_READ);
                try {

                Enumeration<?> entries = dstZip.entries();

                byte[] buf = new byte[1024];
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    if (entry.isDirectory()) {
                        Logger2.log("upZipFile", "ze.getName() = " + entry.getName());
                        // Every directory entry maps to the same outFilePath/fileName folder,
                        // created with a single-level mkdir.
                        String outPath = (outFilePath + "/"+fileName).toString();
                        // 目录路径
                        String newPath = outPath;
                        Logger2.log("upZipFile", "dirPath = " + newPath);
                        File dirFile = new File(newPath);
                        if (!dirFile.exists()) {
                            dirFile.mkdir();
                        }
                        continue;
                    } else {
                        Logger2.log("upZipFile", "ze.getName() = " + entry.getName());

                        // Keeps only the last path segment, so "res/img/a.png" is written to
                        // outFilePath/pack/a.png; entries with the same base name overwrite each
                        // other, and the later one wins.
                        String path = fileName + "/" + entry.getName().substring(entry.getName().lastIndexOf("/") + 1);

                        File outFile = new File(outFilePath + "/" + path);
                        // Creates the target folder when no directory entry came first.
                        outFile.getParentFile().mkdirs();
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
                        try {
                            InputStream is = new BufferedInputStream(dstZip.getInputStream(entry));
                            try {
                                int readLen = 0;
                                while ((readLen = is.read(buf, 0, 1024)) != -1) {
                                    os.write(buf, 0, readLen);
                                }
                            } finally {
                                is.close();
                            }
                        } finally {
                            os.close();
                        }
                    }
                }
                } finally {
                    // Closed before the archive is deleted and unZipComplete runs; if any entry
                    // throws, neither happens and the ".zip" file remains.
                    dstZip.close();
                }
                //删除原压缩文件
                zipFile.delete();
                //通知回调
                listener.unZipComplete();
            }
    }
}
