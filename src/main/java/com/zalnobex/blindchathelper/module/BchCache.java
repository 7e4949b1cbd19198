/*
 * Keeps process-wide static state: the application context, the signed-in user's profile read from
 * shared preferences, a separate profile for a related blind user, and a main-task launching flag.
 * init must run first, because initUserInfo builds the preferences helper from the stored context
 * and creates both beans. Before that, the getters return null and setBlindUserInfo throws
 * NullPointerException. The getters hand out the cached instances themselves, so every caller
 * shares and can change the same objects.
 */
package com.zalnobex.blindchathelper.module;

import android.content.Context;

import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;
import com.zalnobex.blindchathelper.module.setting.user.UserInfoBean;
import com.zalnobex.common.utils.log.LogUtils;

public class BchCache {
    /**
     * Holds the application context rather than the one passed in, so a static reference does not
     * keep an Activity alive.
     */
    private static Context  context;
    private static boolean  mainTaskLaunching;

    private static UserInfoBean userInfoBean;

    /**
     * Starts empty on each initUserInfo call and is filled only through setBlindUserInfo; nothing
     * here saves it to preferences.
     */
    private static UserInfoBean blindInfoBean;

    /**
     * 初始化数据
     * @param context
     */
    public static void init(Context context) {
        // Order matters: initUserInfo reads preferences through the context stored by setContext.
        setContext(context);
        initUserInfo();
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        // c must not be null.
        context = c.getApplicationContext();
    }

    /**
     * Replaces both beans with new instances, so references that callers fetched earlier go stale
     * and any related blind user data set before is dropped.
     */
    public static void initUserInfo(){
        userInfoBean = new UserInfoBean();
        blindInfoBean = new UserInfoBean();
        UserInfoSharedPrefrences userInfoSharedHelper = new UserInfoSharedPrefrences(context);
        userInfoBean.setUsername(userInfoSharedHelper.getUsername());
        userInfoBean.setPassword(userInfoSharedHelper.getPassword());
        userInfoBean.setNickname(userInfoSharedHelper.getNickName());
        userInfoBean.setName(userInfoSharedHelper.getName());
        userInfoBean.setAccid(userInfoSharedHelper.getAccid());
        userInfoBean.setToken(userInfoSharedHelper.getToken());
        userInfoBean.setIdCard(userInfoSharedHelper.getIdCard());
        userInfoBean.setSex(userInfoSharedHelper.getSex());
        userInfoBean.setRemark(userInfoSharedHelper.getRemark());
        // Related blind users are stored as one string and parsed into a list by
        // RelateBlindBean.doStringToBeans.
        userInfoBean.setRelationBlinds(RelateBlindBean.doStringToBeans(userInfoSharedHelper.getRelateBlind()));
        userInfoBean.setLanguage(userInfoSharedHelper.getRelateLanguage());
        userInfoBean.setCategory(userInfoSharedHelper.getCategory());
        userInfoBean.setRegisterTime(userInfoSharedHelper.getRegisterTime());
        userInfoBean.setTtTravelToken(userInfoSharedHelper.getTtTravelToken());
        userInfoBean.setTokenTime(userInfoSharedHelper.getTokenTime());
        userInfoBean.setServePerson(userInfoSharedHelper.getServePerson());
        userInfoBean.setServeTime(userInfoSharedHelper.getServeTime());
        userInfoBean.setAutoLogin(userInfoSharedHelper.getAutoLogin());
        userInfoBean.setLoginTime(userInfoSharedHelper.getLoginTime());
        LogUtils.d("initUserInfo:"+userInfoBean.toString());
    }

    /**
     * Returns the live cached instance, not a copy.
     */
    public static UserInfoBean getUserInfoBean(){
        return userInfoBean;
    }

    public static void setUserInfoBean(UserInfoBean userBean){
        // Stores userBean.clone() rather than the argument itself; a null argument throws
        // NullPointerException.
        BchCache.userInfoBean = userBean.clone();
    }

    public static  UserInfoBean getBlindUserInfoBean(){
        return blindInfoBean;
    }

    /**
     * Changes only accid, username and nickname, so remark and all other fields keep their earlier
     * values.
     */
    public static void setBlindUserInfo(String relateBlindLabel, String relateBlindName, String relateBlindNickName) {
        blindInfoBean.setAccid(relateBlindLabel);
        blindInfoBean.setUsername(relateBlindName);
        blindInfoBean.setNickname(relateBlindNickName);
    }

    /**
     * Same as the three-argument version, but also overwrites remark.
     */
    public static  void setBlindUserInfo(String relateBlindLabel, String relateBlindName, String relateBlindNickName, String remark) {
        blindInfoBean.setAccid(relateBlindLabel);
        blindInfoBean.setUsername(relateBlindName);
        blindInfoBean.setNickname(relateBlindNickName);
        blindInfoBean.setRemark(remark);
    }

    public static void setMainTaskLaunching(boolean mainTaskLaunching) {
        BchCache.mainTaskLaunching = mainTaskLaunching;
    }

    public static boolean isMainTaskLaunching() {
        return mainTaskLaunching;
    }
}
