/*
 * Declares the network operations the update code relies on: an asynchronous GET that reports a
 * response string or an error, and a cancellable file download whose callback reports its start,
 * progress with a total, the finished File or an error.
 */
package com.tallara.appupdate.listener;

import java.io.File;
import java.util.Map;

public interface HttpManager {
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    /**
     * 下载apk
     * @param url 地址
     * @param fileDir 下载文件夹
     * @param fileName 下载文件名
     * @param callback 下载回调
     */
    void download(String url, String fileDir, String fileName, FileCallback callback);
    void cancelDownload();

    interface Callback {
        void onResponse(String result);

        void onError(String e);
    }

    interface FileCallback {
        void onBefore();

        void onProgress(float progress, long total);

        void onResponse(File file);

        void onError(String e);
    }
}
