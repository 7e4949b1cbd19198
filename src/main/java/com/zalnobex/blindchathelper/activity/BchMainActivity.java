/*
 * Main screen that shows the signed-in user's greeting, days since registration, volunteer service
 * totals and a zero-to-five heart rating, and lets the user choose whether volunteer and family
 * chat requests are accepted. onCreate derives the figures from BchCache (initUserInfo, then
 * updateServeHistory) before initView draws them. Afterwards EventBus events arriving on the main
 * thread either refetch service totals from the server or redraw or leave the screen. Each time
 * the window gains focus, audio and notification permissions are checked, and PermissionActivity
 * may be opened. Results from the settings, relate and permission screens return through
 * onActivityResult, and one shared click listener routes every button and switch tap.
 */
package com.zalnobex.blindchathelper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.bchserver.http.BchServerHttpCallback;
import com.zalnobex.blindchathelper.module.bchserver.http.BchServerHttpUtils;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpUserInfoRplyBean;
import com.zalnobex.blindchathelper.module.chat.nim.NimKitImpl;
import com.zalnobex.blindchathelper.module.setting.prefrences.NotificationSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;
import com.zalnobex.blindchathelper.service.BchResidentService;
import com.zalnobex.blindchathelper.utils.event.EventBusHelper;
import com.zalnobex.blindchathelper.utils.event.type.ChatStateEvent;
import com.zalnobex.blindchathelper.utils.event.type.UserStatusEvent;
import com.zalnobex.blindchathelper.utils.notification.NotificationPermissionUtils;
import com.zalnobex.common.utils.log.LogUtils;
import com.zalnobex.common.utils.permission.PermissionUtils;
import com.zalnobex.common.utils.time.TimeUtils;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面
 *
 */
public class BchMainActivity extends AppCompatActivity {
    /********************* UI组件 ********************/

    // 标题
    private TextView mTvTitle;
    // 标题返回键
    private Button mBtnTitleBack;
    // 设置键
    private ImageButton mBtnTitleSetting;
    // 尊贵的xxx
    private TextView mTvWelcomName;
    // 感谢陪伴天数
    private TextView mTvWelcomTips;
    // 志愿帮助历史
    private TextView mTvVolunteerTips;
    // 接受聊天请求
    private TextView mTvChatTips;
    // 与关联盲人一起聊天布局
    private View mRelateFamilyLayout;
    // 与关联盲人一起聊天
    private Button mBtnRelateFamily;
    // 接受志愿者聊天开关
    private Switch mSwVolunteerChat;
    // 接受家人聊天开关
    private Switch mSwFamilyChat;
    // 用户星级图标
    private ImageView mIvStarLeve1;
    /**
     * Hearts two to five; initView and updateServeUi fill heart N when mServeStarLeve is at least
     * N.
     */
    private ImageView mIvStarLeve2;
    private ImageView mIvStarLeve3;
    private ImageView mIvStarLeve4;
    private ImageView mIvStarLeve5;

    /********************* 成员对象 ********************/

    // 志愿者帮助历史
    private float mVolunteerServeHour = 0;
    // 志愿者帮助人数
    private int mVolunteerServePersons = 0;
    // 星级程度
    private int mServeStarLeve = 0;
    // 结伴天数
    private int mInDays = 1;
    // 标记界面是否为栈顶
    private boolean isTopActivity = false;
    // 标记从权限申诉界面退回
    private boolean isBackFormPermissionActivity = false;
    // 标记权限申诉是否通过
    private boolean isPassPermission = false;

    /**
     * Holds the subscription of the pending user-info request, so that a new request or onDestroy
     * can cancel it.
     */
    private Disposable mUpdateServeInfoDisposable = null;
    /**
     * onDestroy clears its queue and then nulls it.
     */
    private Handler mMainHandler = new Handler();

    /**
     * Passes false, so onCreate leaves the cached token time untouched.
     */
    public static void start(Context context) {
        start(context, false);
    }

    /**
     * With CLEAR_TOP plus SINGLE_TOP, an instance already in the task is reused rather than
     * recreated, so onCreate and its auto_login check do not run again.
     */
    public static void start(Context context, boolean isAutoLogin) {
        Intent intent = new Intent();
        intent.setClass(context, BchMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Read back in onCreate, where a true value zeroes the cached token time.
        intent.putExtra("auto_login",isAutoLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_weight_new);
        LogUtils.d("onCreate");
        // Must run before initView, because initView formats mInDays, the service figures and the
        // star level that this call computes.
        initUserInfo();
        initView();
        // A missing extra defaults to true, so any launch that does not go through start() also
        // zeroes the token time.
        boolean isAutoLogin = getIntent().getBooleanExtra("auto_login",true);
        if (isAutoLogin){
            BchCache.getUserInfoBean().setTokenTime(0L);
        }
        // Registered last and unregistered in onDestroy, so onChatStateEvent and onUserStatusEvent
        // only reach this instance while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("onStart");
        // Runs on every onStart, not only the first, so the service is restarted each time the
        // screen becomes visible.
        BchResidentService.restartService(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set true here and false in onPause, so mOnKeyListener ignores taps while the activity is
        // not resumed.
        isTopActivity = true;
        LogUtils.d("onResume");
        // When the cached user is not flagged for auto-login, the flag is persisted as false and
        // the user is sent to UserManageActivity via startByKick, and this screen finishes.
        if (!BchCache.getUserInfoBean().isAutoLogin()){
            LogUtils.d("startByKick");
            BchCache.getUserInfoBean().setAutoLogin(false);
            UserInfoSharedPrefrences.saveAutoLogin(getApplicationContext(),false);
            UserManageActivity.startByKick(getApplicationContext());
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isTopActivity = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy");
        // Pairs with the register call in onCreate; without it, the bus would keep delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (mUpdateServeInfoDisposable != null){
            // Cancels an in-flight updateUserInfo request, so that onSuccess does not call
            // updateServeUi after the views below are nulled.
            mUpdateServeInfoDisposable.dispose();
            mUpdateServeInfoDisposable = null;
        }
        if (mMainHandler != null){
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        // The five heart ImageViews are not cleared here.
        mTvTitle = null;
        mBtnTitleBack = null;
        mBtnTitleSetting = null;
        mTvWelcomName = null;
        mTvWelcomTips = null;
        mTvVolunteerTips = null;
        mTvChatTips = null;
        mRelateFamilyLayout = null;
        mBtnRelateFamily = null;
        mSwVolunteerChat = null;
        mSwFamilyChat = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both key down and key up, so it never leaves this screen; every
        // other key goes through the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.d("onWindowFocusChanged:" + hasFocus);
        // Runs on every focus gain, including after dialogs or other activities close, so the
        // permission check repeats whenever permission is still missing.
        if (hasFocus){
            // onActivityResult sets this flag after a PermissionActivity result and clears it
            // after any other result. While it is set, focus gains skip the check entirely.
            if (isBackFormPermissionActivity == false){
                // This local shadows the field. The field, read below as this.isPassPermission,
                // records that the user skipped the permission screen.
                boolean isPassPermission = checkPermission();
                if (!isPassPermission){
                    // Once the user has skipped the permission screen (ACITIVITY_RESULT_PASS), a
                    // missing permission only shows a toast instead of reopening that screen.
                    if (this.isPassPermission){
                        // The user already skipped PermissionActivity, so only a toast is shown
                        // and the screen is not reopened.
                        Toast.makeText(getApplication(),"权限未通过,部分功能可能无法正常使用,可自行设置开启",Toast.LENGTH_SHORT).show();
                    }else {
                        jumpToPerrmissionActivity();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is filtered out up front; each of the three branches below checks its
        // own pair of codes.
        LogUtils.d("onActivityResult:" + requestCode + "|" + resultCode);
        // Settings returning ACITIVITY_RESULT_LOGOUT logs out and goes to user management.
        if (requestCode == SettingActivity.ACITIVITY_REQUEST_CODE
                && resultCode == SettingActivity.ACITIVITY_RESULT_LOGOUT){
            // Credentials are cleared before UserManageActivity starts, and this screen then
            // finishes.
            logout();
            UserManageActivity.start(this);
            finish();
        }

        if (requestCode == RelateBlindActivity.ACITIVITY_REQUEST_CODE
                && resultCode == RelateBlindActivity.ACITIVITY_RESULT_UPDATE_BLIND){
            boolean isUpload = data.getBooleanExtra("upload_blind", false);
            // The relation count is only logged; this result does not change the screen.
            int relateCount = BchCache.getUserInfoBean().getRelationBlinds().size();
            LogUtils.d("isUplpad:" + isUpload + "|" + relateCount);
        }

        // A PASS result means the user skipped the permission request; any other result code
        // counts as finished.
        if (requestCode == PermissionActivity.ACITIVITY_REQUEST_CODE){
            if (resultCode == PermissionActivity.ACITIVITY_RESULT_PASS) {
                isPassPermission = true;
                Toast.makeText(getApplication(),"跳过权限申请,部分功能可能无法正常使用",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getApplication(),"权限申请完成",Toast.LENGTH_SHORT).show();
            }
            // Makes the next focus gain skip the permission check; the flag stays set until a
            // result for another request code arrives.
            isBackFormPermissionActivity = true;
        }else {
            isBackFormPermissionActivity = false;
        }
    }

    private void initUserInfo(){
        // 1.尊贵的xxx
        if (TextUtils.isEmpty(BchCache.getUserInfoBean().getNickname())){
            // The default nickname is written into the shared cache, not only shown here.
            BchCache.getUserInfoBean().setNickname("亲爱的用户");
        }

        // 2.感谢陪伴x天
        if (TextUtils.isEmpty(BchCache.getUserInfoBean().getRegisterTime())){
            // mInDays keeps a floor of 1, so the greeting never shows zero days.
            mInDays = 1;
        }else {
            try {
                // TimeUtils.stringToLong parses the registration time with the given pattern. Any
                // exception it throws falls to the catch block below and yields one day.
                long registerTime = TimeUtils.stringToLong(BchCache.getUserInfoBean().getRegisterTime(), "yyyy-MM-dd HH:mm:ss");
                long curTime = System.currentTimeMillis();
                long diffTime = curTime - registerTime;
                // The hour count minus 8, divided by 24 and truncated, plus 1. For example, 58
                // hours since registration gives 50, then 2, then 3 days. Registering 3 hours ago
                // gives -5, then 0, then 1 day.
                int inDay = (int)(diffTime / 1000 / 3600)-8;
                mInDays = inDay/ 24 + 1;
                // Non-positive results, such as a registration time in the future, and results
                // over 3650 fall back to 1.
                if (mInDays <= 0 || mInDays > 3650){
                    mInDays = 1;
                }
                LogUtils.d("In day:" + registerTime + "|" + curTime + "|" + diffTime);
                LogUtils.d("In day hour and day:" + inDay + "|" +mInDays);
            }catch (Exception e){
                mInDays = 1;
            }

        }

        // Runs here so that the service fields are ready before initView, which runs after
        // initUserInfo in onCreate.
        updateServeHistory();
    }

    /**
     * 更新志愿者帮助历史和星级
     */
    private void updateServeHistory(){
        // 3.志愿者帮助历史
        // 3.1-总计共计x人/hour小时
        float volunteerServeHour = BchCache.getUserInfoBean().getServeTime() / 3600f;
        // The service time is divided by 3600 for the hours figure. A positive total under 0.1 is
        // raised to 0.1, so that a small amount of service is not reported as zero.
        if (volunteerServeHour == 0){
            mVolunteerServeHour = 0;
        }else if (volunteerServeHour > 0 && volunteerServeHour < 0.1f){
            mVolunteerServeHour = 0.1f;
        }else {
            mVolunteerServeHour = volunteerServeHour;
        }
        // 3.2-志愿者帮助人数
        mVolunteerServePersons = BchCache.getUserInfoBean().getServePerson();
        // With zero persons served, the level is 0 whatever the hours. Otherwise the first
        // matching threshold wins, using the unrounded hours. For example, 30 persons and 0.5
        // hours gives level 2, and 5 persons with 12 hours gives level 4.
        if (mVolunteerServePersons == 0){
            mServeStarLeve = 0;
        }else {
            if (mVolunteerServePersons > 200 || volunteerServeHour > 20){
                mServeStarLeve = 5;
            }else if (mVolunteerServePersons > 100 || volunteerServeHour > 10){
                mServeStarLeve = 4;
            }else if (mVolunteerServePersons > 50 || volunteerServeHour > 5){
                mServeStarLeve = 3;
            }else if (mVolunteerServePersons > 20 || volunteerServeHour > 1){
                mServeStarLeve = 2;
            }else {
                mServeStarLeve = 1;
            }
        }
    }

    /**
     * Only reads views and cached fields; initUserInfo must already have run.
     */
    @SuppressLint("StringFormatInvalid")
    private void initView(){
        // 标题
        mTvTitle = findViewById(R.id.tv_title_text);
        mTvTitle.setText("帮帮盲");
        mTvTitle.setVisibility(View.VISIBLE);

        // 标题返回键
        mBtnTitleBack = findViewById(R.id.btn_title_back);
        // 标题设置键
        mBtnTitleSetting = findViewById(R.id.btn_title_setting);

        mBtnTitleBack.setText("登出");
        // Kept invisible, so the title bar shows only the settings button.
        mBtnTitleBack.setVisibility(View.INVISIBLE);
        mBtnTitleSetting.setVisibility(View.VISIBLE);

        // 1.尊贵的xxx
        mTvWelcomName = findViewById(R.id.tv_welcome_name);
        // 2.感谢陪伴x天
        mTvWelcomTips = findViewById(R.id.tv_welcome_tips);
        // 3.志愿者帮助历史
        mTvVolunteerTips = findViewById(R.id.tv_volunteer_tips);
        // 4.接受以下聊天请求
        mTvChatTips = findViewById(R.id.tv_chat_tips);

        mRelateFamilyLayout = findViewById(R.id.layout_relate_family);
        // 5.关联家人
        mBtnRelateFamily = findViewById(R.id.btn_relate_family);
        // 6.接受志愿聊天开关
        mSwVolunteerChat = findViewById(R.id.sw_volunteer_chat);
        // 7.接受陪护聊天开关
        mSwFamilyChat = findViewById(R.id.sw_family_chat);

        // 用户星级
        mIvStarLeve1 = findViewById(R.id.iv_user_level_1);
        mIvStarLeve2 = findViewById(R.id.iv_user_level_2);
        mIvStarLeve3 = findViewById(R.id.iv_user_level_3);
        mIvStarLeve4 = findViewById(R.id.iv_user_level_4);
        mIvStarLeve5 = findViewById(R.id.iv_user_level_5);

        // 1.尊贵的xxx
        mTvWelcomName.setText(String.format(getString(R.string.main_welcome),
                BchCache.getUserInfoBean().getNickname()));

        // 2.感谢陪伴x天
        mTvWelcomTips.setText(String.format(getString(R.string.main_welcome_tips),
                mInDays));

        // 3.志愿者帮助历史
        mTvVolunteerTips.setText(String.format(getString(R.string.main_help_history),
                mVolunteerServeHour,
                mVolunteerServePersons));

        // Every heart is set to either blue or white, so a redraw fully replaces the previous
        // state. For example, level 3 fills hearts 1 to 3 and leaves hearts 4 and 5 white.
        if (mServeStarLeve >= 5){
            mIvStarLeve5.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve5.setImageResource(R.drawable.love_white);
        }

        if (mServeStarLeve >= 4){
            mIvStarLeve4.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve4.setImageResource(R.drawable.love_white);
        }

        if (mServeStarLeve >= 3){
            mIvStarLeve3.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve3.setImageResource(R.drawable.love_white);
        }

        if (mServeStarLeve >= 2){
            mIvStarLeve2.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve2.setImageResource(R.drawable.love_white);
        }

        if (mServeStarLeve >= 1){
            mIvStarLeve1.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve1.setImageResource(R.drawable.love_white);
        }

        // 接受志愿者聊天请求
        mSwVolunteerChat.setChecked(NotificationSharedPrefrences.getVolunteerSwState(BchMainActivity.this));
        // 接受家人聊天请求
        mSwFamilyChat.setChecked(NotificationSharedPrefrences.getFamilySwState(BchMainActivity.this));

        // Hides the family layout only; onChatFamilySwClick switches it both ways afterwards.
        if (!mSwFamilyChat.isChecked()){
            mRelateFamilyLayout.setVisibility(View.GONE);
        }

        // 标题设置键
        mBtnTitleSetting.setOnClickListener(mOnKeyListener);
        // 关联家人
        mBtnRelateFamily.setOnClickListener(mOnKeyListener);
        // 接受志愿者聊天开关
        mSwVolunteerChat.setOnClickListener(mOnKeyListener);
        // 接受家人聊天开关
        mSwFamilyChat.setOnClickListener(mOnKeyListener);
    }

    /**
     * 更新志愿者服务历史
     */
    private void updateServeUi(){
        // 3.志愿者帮助历史
        mTvVolunteerTips.setText(String.format(getString(R.string.main_help_history),
                mVolunteerServeHour,
                mVolunteerServePersons));

        if (mServeStarLeve >= 5){
            mIvStarLeve5.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve5.setImageResource(R.drawable.love_white);
        }

        if (mServeStarLeve >= 4){
            mIvStarLeve4.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve4.setImageResource(R.drawable.love_white);
        }

        if (mServeStarLeve >= 3){
            mIvStarLeve3.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve3.setImageResource(R.drawable.love_white);
        }

        if (mServeStarLeve >= 2){
            mIvStarLeve2.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve2.setImageResource(R.drawable.love_white);
        }

        if (mServeStarLeve >= 1){
            mIvStarLeve1.setImageResource(R.drawable.love_blue);
        }else {
            mIvStarLeve1.setImageResource(R.drawable.love_white);
        }
    }

    /**
     * 检测权限
     * @return true有权限，false无权限
     */
    private boolean checkPermission(){
        // Both the audio-record and notification permissions must be present for this to return
        // true.
        return PermissionUtils.isHaveAudioRecordPermission(BchMainActivity.this)
                && NotificationPermissionUtils.checkNotificationPermission(getApplicationContext());
    }

    private void jumpToPerrmissionActivity(){
        Intent intent = new Intent();
        intent.setClass(BchMainActivity.this, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code routes the result to the permission branch of onActivityResult.
        startActivityForResult(intent, PermissionActivity.ACITIVITY_REQUEST_CODE);
    }

    private void logout(){
        // Posts the logged-out event before the chat session and credentials are cleared.
        EventBusHelper.postUserLogInOutEvent(false);
        NimKitImpl.logout();
        // Password and token are blanked in both the in-memory cache and the shared preferences.
        BchCache.getUserInfoBean().setPassword("");
        UserInfoSharedPrefrences.savePassword(getApplicationContext(), "");
        BchCache.getUserInfoBean().setToken("");
        UserInfoSharedPrefrences.saveToken(getApplicationContext(), "");
    }

    /**
     * 更新志愿者服务历史
     */
    private void updateUserInfo(){
        // Cancels any earlier request, so at most one request is pending and the field always
        // holds the latest subscription.
        if (mUpdateServeInfoDisposable != null){
            mUpdateServeInfoDisposable.dispose();
            mUpdateServeInfoDisposable = null;
        }
        BchServerHttpUtils.doGetUserInfo(
                BchCache.getUserInfoBean().getUsername(),
                BchCache.getUserInfoBean().getTtTravelToken(),
                new BchServerHttpCallback() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mUpdateServeInfoDisposable = disposable;

                    }

                    @Override
                    public void onSuccess(Object reply) {
                        // Assumes the reply is an HttpUserInfoRplyBean. The new totals are written
                        // into the cache first, then recomputed and redrawn.
                        HttpUserInfoRplyBean httpUserInfoRplyBean = (HttpUserInfoRplyBean) reply;
                        LogUtils.d("updateUserInfo:" + httpUserInfoRplyBean);
                        BchCache.getUserInfoBean().setServePerson(httpUserInfoRplyBean.getServePerson());
                        BchCache.getUserInfoBean().setServeTime(httpUserInfoRplyBean.getServeTime());
                        updateServeHistory();
                        updateServeUi();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // On failure the error is only logged, and the screen keeps its previous
                        // figures.
                        LogUtils.d("updateUserInfo:" + msg);
                    }
                }
        );
    }

    /**
     * 返回键点击事件
     */
    private void onBackBtnClick(){
        // Clears credentials and closes this screen, without opening another.
        logout();
        finish();
    }

    /**
     * 设置键点击事件
     */
    private void onSettingBtnClick(){
        Intent intent = new Intent();
        intent.setClass(BchMainActivity.this, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A LOGOUT result from this request is handled in onActivityResult.
        startActivityForResult(intent, SettingActivity.ACITIVITY_REQUEST_CODE);
    }

    /**
     * 关联盲人点击事件
     */
    private void onMainAddBtnClick(){
        Intent intent = new Intent();
        intent.setClass(BchMainActivity.this, RelateBlindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result is only logged in onActivityResult.
        startActivityForResult(intent, RelateBlindActivity.ACITIVITY_REQUEST_CODE);
    }

    /**
     * 点击聊天Sw
     */
    private void onChatVolunteerSwClick(){
        // isChecked already holds the toggled state when the click listener runs.
        LogUtils.d("onChatSwClick:" + mSwVolunteerChat.isChecked());
        NotificationSharedPrefrences.saveVolunteerSwState(
                getApplicationContext(),
                mSwVolunteerChat.isChecked());
        // Both switch states are posted together, so subscribers always receive the full pair.
        EventBusHelper.postRequestMonitorEvent(mSwVolunteerChat.isChecked(), mSwFamilyChat.isChecked());
    }

    /**
     * 点击聊天Sw
     */
    private void onChatFamilySwClick(){
        LogUtils.d("onChatSwClick:" + mSwFamilyChat.isChecked());
        NotificationSharedPrefrences.saveFamilySwState(
                getApplicationContext(),
                mSwFamilyChat.isChecked());
        // Besides saving and posting, the family switch also shows or hides the relate-family
        // layout.
        EventBusHelper.postRequestMonitorEvent(mSwVolunteerChat.isChecked(), mSwFamilyChat.isChecked());
        if (mSwFamilyChat.isChecked()){
            mRelateFamilyLayout.setVisibility(View.VISIBLE);
        }else {
            mRelateFamilyLayout.setVisibility(View.GONE);
        }
    }

    private void doChatStateUpdate(int state){
        LogUtils.d("doChatStateUpdate:" + state);
        // Only state 0 triggers a server refresh; any other state is only logged.
        if (state == 0){
            updateUserInfo();
        }
    }

    private void doUserStatusUpdate(boolean isLogin){
        LogUtils.d("doUserStatusUpdate:" + isLogin);
        // When logged in, service figures are recomputed from the cache and redrawn. Otherwise the
        // user goes to UserManageActivity and this screen finishes.
        if (isLogin){
            updateServeHistory();
            updateServeUi();
        }else {
            UserManageActivity.start(BchMainActivity.this);
            finish();
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the handlers below can update
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatStateEvent(ChatStateEvent event) {
        doChatStateUpdate(event.getChatState());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserStatusEvent(UserStatusEvent event) {
        doUserStatusUpdate(event.isLogin());
    }

    /**
     * Returns early unless the activity is resumed, and ids not listed in the switch are ignored.
     */
    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isTopActivity == false){
                return;
            }
            switch (v.getId()){
                case R.id.btn_title_back:
                    onBackBtnClick();
                    break;
                case R.id.btn_title_setting:
                    onSettingBtnClick();
                    break;
                case R.id.btn_relate_family:
                    onMainAddBtnClick();
                    break;
                case R.id.sw_volunteer_chat:
                    onChatVolunteerSwClick();
                    break;
                case R.id.sw_family_chat:
                    onChatFamilySwClick();
                    break;
            }
        }
    };
}
