/*
 * Validates third-party content checks and routes them to the remote service.
 * checkThirdSensitiveInfo picks the text or image path from the type code. Each path builds a
 * parameter map holding the user identifier from getId, the content and an optional scene, and
 * sends it through the one SensitiveWordOnlineManager. A bad type or empty content ends at once
 * with "{}" on the callback and no request. One instance is shared through getInstance.
 */
package com.tallara.online.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.weltaria.common.AppType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.ComCallbackOne;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.UnionIdUtils;
import com.tallara.online.SensitiveWordOnlineManager;
import com.tallara.online.data.SensitiveConstant;
import com.tallara.online.listener.OnlineManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OnlineCheckUtil {
    private static OnlineCheckUtil mInstance;
    private OnlineManager onlineManager = new SensitiveWordOnlineManager();

    /**
     * Double-checked locking: the unsynchronised test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each creating one.
     */
    public static OnlineCheckUtil getInstance(){
        if (mInstance == null) {
            synchronized (OnlineCheckUtil.class){
                if (mInstance == null) {
                    mInstance = new OnlineCheckUtil();
                }
            }
        }

        return mInstance;
    }

    private OnlineCheckUtil(){
        onlineManager = new SensitiveWordOnlineManager();
    }

    /**
     * 检测第三方禁言词
     * type 检测类型 1-文本 2-图片
     * checkInfo 检测内容
     * scene 检测场景
     * */
    public void checkThirdSensitiveInfo(int type, String checkInfo, String scene, final ComCallbackOne<String> callback) {
        log( "三方敏感词检测: type = " + type+ " ,checkInfo = " +checkInfo + " ,scene = " + scene);
        // Only 1 and 2 are accepted; for example, type 3 logs an error and returns "{}" without a
        // network call.
        if (type == SensitiveConstant.TEXT_TYPE) { //文本
            checkTextOnline(checkInfo, scene, callback);
        } else if (type == SensitiveConstant.IMAGE_TYPE){ //图片
            checkImageOnline(checkInfo, scene, callback);
        } else {
            log("type 错误");
            callback.onResult("{}");
        }
    }

    /**
     * 文本
     * type 检测类型 1-文本
     * dbtId 用户唯一标识
     * text 检测的文本内容
     * */
    private void checkTextOnline(String checkText, String scen, final ComCallbackOne<String> callback) {
        if (TextUtils.isEmpty(checkText)) {
            log("文本为空");
            callback.onResult("{}");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("dbtId", getId());
        params.put("text", checkText);
        // Scene is left out of the map when null or empty, so the server sees no scene key rather
        // than an empty one.
        if(!TextUtils.isEmpty(scen)){
            params.put("scene", scen);
        }

        checkOnline(SensitiveConstant.TEXT_CHECK_URL, params, callback);
    }
    /**
     * 图片
     * type 检测类型 2-图片
     *  dbtId 用户唯一标识
     * img 检测的图片base64内容
     * */
    private void checkImageOnline(String checkImage, String scen, final ComCallbackOne<String> callback) {
        if (TextUtils.isEmpty(checkImage)) {
            log("图片为空");
            callback.onResult("{}");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("dbtId", getId());
        if(!TextUtils.isEmpty(scen)){
            params.put("scene", scen);
        }
        // checkImage is sent as given, so it must already be base64 image data; no file is read on
        // this path.
        params.put("img", checkImage);
        checkOnline(SensitiveConstant.IMAGE_CHECK_URL, params, callback);
    }

    private void checkOnline(String statusPath, Map<String, String> params, final ComCallbackOne<String> callBack) {
        onlineManager.checkOnline(statusPath, params, callBack);
    }

    /**
     * 图片转base64
     * */
    private void bitToBase(final String path, final Map<String, String> params, final ComCallbackOne<String> callbackOne) {
        // Runs on the shared pool because reading and compressing the file blocks; the request it
        // then sends is itself asynchronous.
        onlineManager.getService() .execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedInputStream bis = new BufferedInputStream(
                            new FileInputStream(path)
                    );
                    Bitmap bitmap = BitmapFactory.decodeStream(bis);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                    byte[] bytes = bos.toByteArray();
                    // Base64.DEFAULT wraps lines, so the encoded string contains newlines.
                    String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                    log("本地图片base64："+base64);
                    params.put("img", base64);
                    checkOnline(SensitiveConstant.IMAGE_CHECK_URL, params, callbackOne);

                    bis.close();
                } catch (IOException e) {
                    log("图片转base64失败："+e.getMessage());
                    callbackOne.onResult("{}");
                }
            }
        });
    }

    private String getId() {
        // SDK builds use the dbtId for the current app; other app types send a key from the
        // UnionIdUtils instance instead.
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            return UnionIdUtils.getDbtId(UserAppHelper.curApp());
        } else {
            return UnionIdUtils.getInstance().getUmengAppKey();
        }
    }

    private void log(String s) {
        DBTLogger.LogD(SensitiveConstant.TAG, s);
    }

}
