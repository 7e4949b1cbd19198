/*
 * Maps server result codes to named constants and to Chinese messages for the user. Each of the
 * ten codes is declared twice: once as a String, which isSuccess and getErrorTips match against,
 * and once as an int for callers holding numeric codes. Adding a code therefore means adding both
 * constants and a switch case, or getErrorTips falls back to the unknown-error text.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

public class HttpServerError {

    /*
        0 - 成功
        3 - 未查询到数据
        999 - 未知错误

        10001 - 用户已存在
        10002 - nim注册失败
        10003 - 账号或密码错误
        10004 - 用户未登录
        10005 - 找不到用户
        10006 - 密钥错误
        20000 - 参数错误
     */
    public static final String SUCCESS = "0";
    public static final String ERROR_NO_DATA = "003";
    public static final String ERROR_UNKNOWN = "999";
    public static final String ERROR_USER_EXIST = "10001";
    public static final String ERROR_NIM_FAILED = "10002";
    public static final String ERROR_USER_OR_PASSWRD = "10003";
    public static final String ERROR_NO_LOGIN = "10004";
    public static final String ERROR_NO_USER = "10005";
    public static final String ERROR_TOKEN = "10006";
    public static final String ERROR_PARAM = "20000";

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_NO_DATA = 3;
    public static final int CODE_ERROR_UNKNOWN = 999;
    public static final int CODE_ERROR_USER_EXIST = 10001;
    public static final int CODE_ERROR_NIM_FAILED = 10002;
    public static final int CODE_ERROR_USER_OR_PASSWRD = 10003;
    public static final int CODE_ERROR_NO_LOGIN = 10004;
    public static final int CODE_ERROR_NO_USER = 10005;
    public static final int CODE_ERROR_TOKEN = 10006;
    public static final int CODE_ERROR_PARAM = 20000;

    /**
     * Uses String.equals on the argument, so code must not be null. Only the exact text "0" counts
     * as success; for example, "00" or " 0" returns false.
     */
    public static boolean isSuccess(String code) {
        return code.equals(SUCCESS);
    }

    /**
     * Resolves a code by exact string match in a switch, starting from the unknown-error text so
     * that any unlisted code returns that text. For example, "12345" gives the unknown-error
     * message, while "10004" gives the not-logged-in message. A null code throws
     * NullPointerException, because a switch on a String calls hashCode on it.
     */
    public static String getErrorTips(String code) {

        String tips = "未知错误";
        switch (code) {

            case SUCCESS:
                tips = "成功";
                break;

            case ERROR_NO_DATA:
                tips = "未查询到数据";
                break;

            case ERROR_UNKNOWN:
                tips = "未知错误";
                break;

            case ERROR_NO_LOGIN:
                tips = "用户未登录";
                break;

            case ERROR_NO_USER:
                tips = "找不到用户";
                break;

            case ERROR_USER_OR_PASSWRD:
                tips = "账号或密码错误";
                break;

            case ERROR_USER_EXIST:
                tips = "用户已存在";
                break;

            case ERROR_TOKEN:
                tips = "密钥错误";
                break;

            case ERROR_NIM_FAILED:
                tips = "NIM注册失败";
                break;

            case ERROR_PARAM:
                tips = "参数错误";
                break;

            // Unlisted codes keep the initial unknown-error message set above the switch.
            default:
                break;

        }


        return tips;
    }
}
