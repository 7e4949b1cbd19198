/*
 * Persists the signed-in user's account and profile fields in the zalnobex_bch preferences file.
 * Each field has a key constant plus two accessor pairs: an instance getter and saver that work on
 * the SharedPreferences opened in the constructor, and a static pair that reopens the same file
 * from a Context on every call. Both forms share the key constants, and because Context caches one
 * SharedPreferences per file name, they also share the same in-memory values. Unset entries read
 * as null for strings, 0 for ints and longs, and true for auto-login, following the
 * SharedPreferencesUtils defaults.
 */
package com.zalnobex.blindchathelper.module.setting.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * 用户信息
 *
 */

public class UserInfoSharedPrefrences {

    /**
     * These keys name entries in the BCH_PREFRENCES file; renaming one makes values saved under
     * the old key unreachable.
     */
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NAME = "name";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_SEX = "sex";
    private static final String KEY_ID_CARD = "id_card";
    private static final String KEY_REMARK = "remark";
    private static final String KEY_RELATE_BLIND = "relate_blind";
    private static final String KEY_LANGUAGE = "language";
    /**
     * Category, serve_person and serve_time hold ints; reading them with a String getter would
     * throw ClassCastException.
     */
    private static final String KEY_CATEGORY = "category";
    /**
     * Register time is kept as a string, while token_time and login_time are stored as longs.
     */
    private static final String KEY_REGISTER_TIME = "register_time";
    private static final String KEY_TTTRAVEL_TOKEN = "tt_travel_token";
    private static final String KEY_TOKEN_TIME = "token_time";
    private static final String KEY_SERVE_PERSON = "serve_person";
    private static final String KEY_SERVE_TIME = "serve_time";
    /** 自动登录 */
    private static final String KEY_AUTO_LOGIN = "auto_login";
    /**
     * The accid entry is written and read only as a string, by both the instance and the static
     * accessors.
     */
    private static final String KEY_ACCID = "accid";
    private static final String KEY_LOGIN_TIME = "login_time";

    /**
     * Public so SharedPreferencesUtils.getUserInfoSharedPreferences opens the same file as the
     * constructor below.
     */
    public static final String BCH_PREFRENCES = "zalnobex_bch";

    /**
     * Used only to open the preferences in the constructor; no other method reads it.
     */
    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * Opening the file here lets the instance getters skip the lookup, while the static versions
     * repeat it on each call.
     */
    public UserInfoSharedPrefrences(Context context) {
        this.context = context;
        this.sharedPreferences = this.context.getSharedPreferences(BCH_PREFRENCES, Context.MODE_PRIVATE);
    }

    /**
     * Saves asynchronously through apply(); a getUsername() call right after still sees the new
     * value because the in-memory copy is updated at once.
     */
    public void saveUsername(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_USERNAME, value);
    }

    /**
     * Returns null until a username has been saved.
     */
    public String getUsername() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_USERNAME);
    }

    /**
     * Passing null stores null, which SharedPreferences treats as removing the entry.
     */
    public void savePassword(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_PASSWORD, value);
    }

    /**
     * Null means no password was saved, or it was cleared by saving null.
     */
    public String getPassword() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_PASSWORD);
    }


    public void saveAccid(String value)
    {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_ACCID, value);
    }

    /**
     * Returns null if no accid was saved in this file.
     */
    public String getAccid()
    {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_ACCID);
    }

    /**
     * Overwrites any previous token; the token_time entry is separate and is not updated here.
     */
    public void saveToken(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_TOKEN, value);
    }

    /**
     * Null until saveToken runs with a non-null value.
     */
    public String getToken() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_TOKEN);
    }

    public void saveName(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_NAME, value);
    }

    public String getName() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_NAME);
    }

    /**
     * Name and nickname use distinct keys, so saving one leaves the other unchanged.
     */
    public void saveNickName(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_NICKNAME, value);
    }

    public String getNickName() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_NICKNAME);
    }

    public void saveSex(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_SEX, value);
    }

    public String getSex() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_SEX);
    }

    public void saveIdCard(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_ID_CARD, value);
    }

    public String getIdCard() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_ID_CARD);
    }

    public void saveRemark(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_REMARK, value);
    }

    public String getRemark() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_REMARK);
    }

    /**
     * Stored under relate_blind as a string, in whatever form the caller passes.
     */
    public void saveRelateBlind(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_RELATE_BLIND, value);
    }

    public String getRelateBlind() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_RELATE_BLIND);
    }

    /**
     * Backed by the language key; returns null when unset.
     */
    public String getRelateLanguage() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_LANGUAGE);
    }

    public void saveRelateLanguage(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_LANGUAGE, value);
    }

    /**
     * Returns 0 when unset, so a category stored as 0 cannot be told apart from no category.
     */
    public int getCategory() {
        return SharedPreferencesUtils.getInt(sharedPreferences, KEY_CATEGORY);
    }

    public void saveCategory(int value) {
        SharedPreferencesUtils.saveInt(sharedPreferences, KEY_CATEGORY, value);
    }

    /**
     * Returns the stored string as it is, or null; it is not parsed into a time.
     */
    public String getRegisterTime() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_REGISTER_TIME);
    }

    public void saveRegisterTime(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_REGISTER_TIME, value);
    }

    /**
     * Null until saveTtTravelToken stores a value under tt_travel_token.
     */
    public String getTtTravelToken() {
        return SharedPreferencesUtils.getString(sharedPreferences, KEY_TTTRAVEL_TOKEN);

    }

    public void saveTtTravelToken(String value) {
        SharedPreferencesUtils.saveString(sharedPreferences, KEY_TTTRAVEL_TOKEN, value);
    }

    /**
     * Returns 0 when unset, so a difference such as now minus this value then equals now itself.
     */
    public long getTokenTime() {
        return SharedPreferencesUtils.getLong(sharedPreferences, KEY_TOKEN_TIME);
    }

    public void saveTokenTime(long value) {
        SharedPreferencesUtils.saveLong(sharedPreferences, KEY_TOKEN_TIME, value);
    }

    /**
     * Int entry that defaults to 0 when never saved.
     */
    public int getServePerson() {
        return SharedPreferencesUtils.getInt(sharedPreferences, KEY_SERVE_PERSON);
    }

    public void saveServePerson(int value) {
        SharedPreferencesUtils.saveInt(sharedPreferences, KEY_SERVE_PERSON, value);
    }

    /**
     * Also an int that defaults to 0; its unit is whatever the saver received.
     */
    public int getServeTime() {
        return SharedPreferencesUtils.getInt(sharedPreferences, KEY_SERVE_TIME);
    }

    public void saveServeTime(int value) {
        SharedPreferencesUtils.saveInt(sharedPreferences, KEY_SERVE_TIME, value);
    }

    /**
     * Uses the single-default getBoolean, so auto-login reads as true before any save.
     */
    public boolean getAutoLogin()
    {
        return SharedPreferencesUtils.getBoolean(sharedPreferences, KEY_AUTO_LOGIN);
    }

    /**
     * Saving false is the only way to make getAutoLogin return false.
     */
    public void saveAutoLogin(boolean value)
    {
        SharedPreferencesUtils.saveBoolean(sharedPreferences, KEY_AUTO_LOGIN, value);
    }

    /**
     * Long that defaults to 0 when no login time has been saved.
     */
    public long getLoginTime()
    {
        return SharedPreferencesUtils.getLong(sharedPreferences, KEY_LOGIN_TIME);
    }

    public void saveLoginTime(long value)
    {
        SharedPreferencesUtils.saveLong(sharedPreferences, KEY_LOGIN_TIME, value);
    }

    /**
     * Static counterpart of saveUsername that reopens the same file from the given context, so the
     * context must not be null.
     */
    public static void saveUsername(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_USERNAME, value);
    }

    /**
     * Reads the same entry as the instance getUsername; null when unset.
     */
    public static String getUsername(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_USERNAME);
    }

    /**
     * Writes through the same apply() path as the instance savePassword.
     */
    public static void savePassword(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_PASSWORD, value);
    }

    public static String getPassword(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_PASSWORD);
    }

    public static void saveAccid(Context context, String value)
    {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_ACCID, value);
    }

    public static String getAccid(Context context)
    {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_ACCID);
    }

    /**
     * A token saved here is visible to getToken() on any instance in the same process, since both
     * read the one cached file object.
     */
    public static void saveToken(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_TOKEN, value);
    }

    /**
     * Returns null when no token is stored.
     */
    public static String getToken(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_TOKEN);
    }

    public static void saveName(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_NAME, value);
    }

    public static String getName(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_NAME);
    }

    public static void saveNickName(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_NICKNAME, value);
    }

    public static String getNickName(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_NICKNAME);
    }

    public static void saveSex(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_SEX, value);
    }

    public static String getSex(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_SEX);
    }

    /**
     * Stores the id card value under id_card; saving null clears the entry.
     */
    public static void saveIdCard(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_ID_CARD, value);
    }

    public static String getIdCard(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_ID_CARD);
    }

    public static void saveRemark(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_REMARK, value);
    }

    public static String getRemark(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_REMARK);
    }

    /**
     * Writes relate_blind, the same entry that saveRelateBlind writes on an instance.
     */
    public static void saveRelateBlind(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_RELATE_BLIND, value);
    }

    public static String getRelateBlind(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_RELATE_BLIND);
    }

    /**
     * Reads the language key, matching the instance getRelateLanguage.
     */
    public static String getRelateLanguage(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_LANGUAGE);
    }

    public static void saveRelateLanguage(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_LANGUAGE, value);
    }

    /**
     * Int read that defaults to 0, as in the instance getCategory.
     */
    public static int getCategory(Context context) {
        return SharedPreferencesUtils.getInt(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_CATEGORY);
    }

    public static void saveCategory(Context context, int value) {
        SharedPreferencesUtils.saveInt(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_CATEGORY, value);
    }

    /**
     * Returns the raw register time string, or null.
     */
    public static String getRegisterTime(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_REGISTER_TIME);
    }

    public static void saveRegisterTime(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_REGISTER_TIME, value);
    }

    /**
     * Null until a travel token is saved through either form.
     */
    public static String getTtTravelToken(Context context) {
        return SharedPreferencesUtils.getString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_TTTRAVEL_TOKEN);

    }

    public static void saveTtTravelToken(Context context, String value) {
        SharedPreferencesUtils.saveString(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_TTTRAVEL_TOKEN, value);
    }

    /**
     * Long read that defaults to 0 when nothing was saved.
     */
    public static long getTokenTime(Context context) {
        return SharedPreferencesUtils.getLong(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_TOKEN_TIME);
    }

    public static void saveTokenTime(Context context, long value) {
        SharedPreferencesUtils.saveLong(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_TOKEN_TIME, value);
    }

    /**
     * Returns 0 when serve_person was never written.
     */
    public static int getServePerson(Context context) {
        return SharedPreferencesUtils.getInt(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_SERVE_PERSON);
    }

    public static void saveServePerson(Context context, int value) {
        SharedPreferencesUtils.saveInt(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_SERVE_PERSON, value);
    }

    /**
     * Returns 0 when serve_time was never written.
     */
    public static int getServeTime(Context context) {
        return SharedPreferencesUtils.getInt(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_SERVE_TIME);
    }

    public static void saveServeTime(Context context, int value) {
        SharedPreferencesUtils.saveInt(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_SERVE_TIME, value);
    }

    /**
     * Reads true when auto_login is unset, because the helper's getBoolean defaults to true.
     */
    public static boolean getAutoLogin(Context context) {
        return SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_AUTO_LOGIN);
    }

    /**
     * Saving true and leaving the key unset read the same.
     */
    public static void saveAutoLogin(Context context, boolean value) {
        SharedPreferencesUtils.saveBoolean(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_AUTO_LOGIN, value);
    }

    /**
     * Returns 0 when login_time is unset.
     */
    public static long getLoginTime(Context context) {
        return SharedPreferencesUtils.getLong(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_LOGIN_TIME);
    }

    /**
     * Stores the long as given; the caller decides its unit and clock.
     */
    public static void saveLoginTime(Context context, long value) {
        SharedPreferencesUtils.saveLong(SharedPreferencesUtils.getUserInfoSharedPreferences(context), KEY_LOGIN_TIME, value);
    }

}
