/*
 * Holds the shared log tag, the two check endpoint paths, the type codes callers pass to
 * OnlineCheckUtil, and the AES password used to decrypt replies.
 */
package com.tallara.online.data;

public class SensitiveConstant {
    public static final String TAG = "Sensitive-online";
    //检测文本
    public static final String TEXT_CHECK_URL = "/sensitive/v1/text/check";
    //检测图片
    public static final String IMAGE_CHECK_URL = "/sensitive/v1/image/check";


    //检测类型，1-文本，2-图片
    //检测文本
    public static final int TEXT_TYPE = 1;
    //检测图片
    public static final int IMAGE_TYPE = 2;

    //加密密码
    public static final String PASSWORD = "YOUR_AES_KEY_16B";

}
