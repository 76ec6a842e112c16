package com.tallara.online.listener;

import com.weltaria.common.utils.ComCallbackOne;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public interface OnlineManager {
    /**
     * 在线检测线程
     * */
    ExecutorService getService();
    /**
     * 在线检测
     * @param statusPath    检测路径
     * @param params 检测内容
     * @param callBack 检测结果
     * */
    void checkOnline(String statusPath, Map<String, String> params, ComCallbackOne<String> callBack);
}
