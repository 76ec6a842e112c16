/*
 * Stores two values in the default MMKV store: the name of the APK currently being downloaded and
 * the length recorded for it, so an interrupted download can be matched to its file and resumed.
 * Setting a new name also zeroes the length, so callers set the name first and then update the
 * length as data arrives.
 */
package com.tallara.appupdate.utils;

import com.tencent.mmkv.MMKV;

/**
 * 用于APK下载，记录上次未下载完成的APK和进度
 */

public class DownloadProgressHelper {

    public static final String DOWNLOAD_FILE_NAME = "update_download_file_name";
    public static final String DOWNLOAD_LENGTH = "update_download_length";

    private static DownloadProgressHelper mInstance;

    /**
     * Creates the shared instance on first call; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static DownloadProgressHelper getInstance() {
        if (mInstance == null) {
            synchronized (DownloadProgressHelper.class) {
                if (mInstance == null) {
                    mInstance = new DownloadProgressHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置当前下载的文件名称
     * @param curDownloadFileName 当前下载的文件名
     */
    public void setCurDownloadFileName(String curDownloadFileName) {
        // Storing a new name also resets the length, so a length never carries over to a different
        // file.
        MMKV.defaultMMKV().encode(DOWNLOAD_FILE_NAME, curDownloadFileName);
        setCurDownloadLength(0);
    }

    /**
     * 设置当前下载的进度
     * @param length 下载的进度
     */
    public void setCurDownloadLength(long length) {
        MMKV.defaultMMKV().encode(DOWNLOAD_LENGTH, length);
    }

    public String loadCurDownloadFileName() {
        return MMKV.defaultMMKV().decodeString(DOWNLOAD_FILE_NAME, "");
    }

    public long loadCurDownloadLength() {
        return MMKV.defaultMMKV().decodeLong(DOWNLOAD_LENGTH, 0L);
    }

    // 删除下载进度
    public void deleteProgress() {
        setCurDownloadFileName("");
        setCurDownloadLength(0);
    }
}
