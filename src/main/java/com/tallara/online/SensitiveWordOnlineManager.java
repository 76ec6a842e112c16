/*
 * Sends sensitive-content checks to a remote service over Volley and hands the decrypted reply
 * back through a callback. checkOnline builds a POST to the sensitive-word base URL plus the given
 * path. Volley pulls the form fields from getEncodeData, which wraps the params as JSON in an
 * encoded field. On success getDeCode AES-decrypts the body before the callback sees it.
 * getService lazily caches one thread pool for callers that need background work.
 */
package com.tallara.online;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.DBTNetHost;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.ComCallbackOne;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.ThreadUtils;
import com.weltaria.common.utils.TypeUtil;
import com.tallara.online.data.SensitiveConstant;
import com.tallara.online.listener.OnlineManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class SensitiveWordOnlineManager implements OnlineManager {
    /**
     * Filled on the first getService call and reused afterwards.
     */
    private ExecutorService service;

    /**
     * 在线检测线程
     * */
    @Override
    public ExecutorService getService() {
        if (service == null) {
            service = ThreadUtils.getInstance(UserAppHelper.getAppType()).getThreadPool();
        }
        return service;
    }

    /**
     * 检测
     * @param statusPath    检测路径
     * @param params 检测内容
     * @param callBack 检测结果
     * */
    @Override
    public void checkOnline(String statusPath, Map<String, String> params, ComCallbackOne<String> callBack) {
        log("getSensitiveWordByUrl：" + (getBaseUrl() + statusPath));
        RequestQueue queue = VolleySingleton.getInstance(UserAppHelper.curApp()).getRequestQueue();
        // The request is asynchronous: this method returns at once and the callback runs later
        // from Volley's listeners.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, getBaseUrl() + statusPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                log("通过接口获取敏感词：" + getDeCode(s));
                // If decryption throws, both the log and the callback see the raw body unchanged.
                callBack.onResult(getDeCode(s));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                log("获取敏感词接口失败...>" + volleyError);
                // A failure with an error object gives the caller "{}", the same empty-JSON result
                // OnlineCheckUtil uses for rejected input.
                if (volleyError != null) {
                    volleyError.printStackTrace();
                    callBack.onResult("{}");
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String strRet = null;
                try {
                    // The body bytes are read as UTF-8 whatever charset the headers declare, and
                    // the cache entry comes from the response headers.
                    strRet = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(strRet, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it writes the body, so the params map is read at send
                // time, not when the request is built.
                return getEncodeData(params);
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        stringRequest.setTag("SensitiverWordThread");
        queue.add(stringRequest);
    }
    /**
     * @param strText
     * @return 解密后的字符串
     */
    private String getDeCode(String strText) {
        // Empty or null text is returned as is, and a decryption error is logged and the input
        // returned unchanged, so callers get no signal of whether the reply was decrypted.
        String strDe =strText;
        if (!TextUtils.isEmpty(strText)) {
            try {
                strDe = AESCrypt.decrypt(strText,SensitiveConstant.PASSWORD,"0000000000000000");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strDe;
    }

    private HashMap<String, String> getEncodeData(Map<String, String> params) {
        String mParam = new Gson().toJson(params);
        log("加密前："+mParam);
        // The server receives only two form fields: apiVer, fixed at "2.2", and ENCODE_DATA, which
        // is the JSON of params passed through jniCall("3", ...) and converted to a string.
        HashMap<String, String> groupParams = new HashMap<>();
        groupParams.put("apiVer", "2.2");
        groupParams.put("ENCODE_DATA", TypeUtil.ObjectToString(UserAppEnv.getAppEnv().jniCall("3",mParam)));
        log("加密："+TypeUtil.ObjectToString(UserAppEnv.getAppEnv().jniCall("3",mParam)));
        return groupParams;
    }


    private String getBaseUrl() {
        // The paths in SensitiveConstant begin with "/", so the host here is joined to them
        // without a separator.
        String baseUrl = DBTNetHost.getInstance().getBizHost("sensitivewordserv");
        log(" getBaseUrl:" + baseUrl);
        return baseUrl;
    }


    private void log(String s) {
        DBTLogger.LogI(SensitiveConstant.TAG, s);
    }
}
