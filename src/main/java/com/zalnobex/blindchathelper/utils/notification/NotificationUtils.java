/*
 * Shows an alert either as an AvChatDialog or as a floating notification drawn by
 * NotificationCommonService, and reports how it ended through NoticicationCallback. A Builder
 * collects the settings, and build() copies them into public fields that the setters can still
 * change before each show(). showNotification packs those fields into the service Intent. When
 * listening state is on, it registers a receiver for the finish broadcast, and the receiver passes
 * that broadcast's extras to onNotifacationFinish. The dialog path reports through onDialogFinish
 * instead. isNoticing tracks whether an alert was last shown or finished, and destroy()
 * unregisters a receiver that is still registered.
 */
package com.zalnobex.blindchathelper.utils.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import com.zalnobex.blindchathelper.broadcast.NotificationBroadcast;
import com.zalnobex.blindchathelper.dialog.AvChatDialog;
import com.zalnobex.blindchathelper.dialog.TipsAndChoiceDialog;
import com.zalnobex.blindchathelper.utils.crash.BchCrashUtils;
import com.zalnobex.blindchathelper.utils.notification.service.NotificationCommonService;
import com.zalnobex.common.utils.log.LogUtils;

public class NotificationUtils
{
    /**
     * These are finish-mode codes numbered 0 to 4. The receiver itself forwards the broadcast's
     * mode value unchanged.
     */
    public static final int FINISH_TIMEOUT = 0;
    public static final int FINISH_CLICK_INSIDE = 1;
    public static final int FINISH_CLICK_OUTSIDE = 2;
    public static final int FINISH_CLICK_ACTION_BTN = 3;
    public static final int FINISH_SPLIP = 4;

    /**
     * Position codes. The position field starts at BELOW_STATUS and is sent to the service in the
     * position extra.
     */
    public static final int NOTIFICATION_POSITION_BELOW_STATUS = 0 ; // notification在状态栏以下
    public static final int NOTIFICATION_POSITION_TOP = 1 ; // notification在顶部
    public static final int NOTIFICATION_POSITION_CENTER = 2 ; // notification在中间
    public static final int NOTIFICATION_POSITION_BOTTOM = 3 ; // notification在底部

    /**
     * Theme codes sent in the theme extra.
     */
    public static final int NOTIFICATION_THEME_L = 0 ;
    public static final int NOTIFICATION_THEME_L_DARK = 1 ;
    public static final int NOTIFICATION_THEME_L_BLACK = 2 ;
    public static final int NOTIFICATION_THEME_L_HOLOLIGHT = 3 ;
    public static final int NOTIFICATION_THEME_L_HOLO = 4 ;
    public static final int NOTIFICATION_THEME_L_RANDOM = 5 ; // 随机
    public static final int NOTIFICATION_THEME_L_UBUNTU = 6 ;

    /**
     * Three button slots exist, btn0 to btn2.
     */
    public static final int NOTIFICATION_BTN_MAX = 3;

    public Context context;
    /**
     * These initial values only hold until the constructor copies the Builder's values over them.
     * A Builder field that was never set therefore gives its Java default: a title of null, a
     * displayTime of 0 rather than 10000, and a largeIcon of 0 rather than -1.
     */
    public String title = "";
    public String content = "";
    public PendingIntent actionIntent = null;
    public int largeIcon = -1;
    public int fontSize = 100;
    public int priority = 0;
    /**
     * This value is passed unchanged both to the dialog and to the display_time extra.
     */
    public int displayTime = 10 * 1000;
    public int position = NOTIFICATION_POSITION_BELOW_STATUS;
    public int theme = NOTIFICATION_THEME_L;

    public boolean soundEnabled = false;
    public int sound = -1;
    public boolean vibrationEnabled = false;
    public long[] vibration = null;
    public boolean isCompactMode = false;

    public int btnCount = 0;
    public String btn0Title = "";
    public int btn0TextColor = Color.BLACK;
    public int btn0Icon = -1;
    public PendingIntent btn0Intent = null;

    public String btn1Title = "";
    public int btn1TextColor = Color.BLACK;
    public int btn1Icon = -1;
    public PendingIntent btn1Intent = null;

    public String btn2Title = "";
    public int btn2TextColor = Color.BLACK;
    public int btn2Icon = -1;
    public PendingIntent btn2Intent = null;

    /**
     * This is not copied from the Builder. It stays 0 unless setNotificationId is called, and it
     * is sent as the id extra.
     */
    public int notificationId = 0;
    /**
     * When true, showNotification registers the finish-broadcast receiver. When false, it
     * unregisters any receiver that is already registered.
     */
    public boolean isListeningState = false;
    public String key;
    public String tag;

    private AvChatDialog mAvChatDialog;
    /**
     * True between registerNotificationReceiver and unregisterNotificationReceiver. The callers
     * check it so the receiver is never registered twice or unregistered while not registered.
     */
    public boolean isRegisterReceiver = false;
    private boolean isNoticing = false; // 是否正在显示通知栏
    private NoticicationCallback mNoticicationCallback = null;

    /**
     * onNotifacationFinish receives the extras of a finish broadcast, with -1 for any missing int.
     * onDialogFinish receives which dialog button was pressed.
     */
    public interface NoticicationCallback
    {
        void onNotifacationFinish(String key, String tag, int id, int finishMode, int actionButtonNum);

        void onDialogFinish(boolean confirm);
    }

    /**
     * Copies every Builder field except notificationId, then creates the dialog that belongs to
     * this instance.
     */
    private NotificationUtils(Builder builder)
    {
        context = builder.context;
        title = builder.title;
        content = builder.content;
        actionIntent = builder.actionIntent;
        largeIcon = builder.largeIcon;
        fontSize = builder.fontSize;
        priority = builder.priority;
        displayTime = builder.displayTime;
        position = builder.position;
        theme = builder.theme;
        soundEnabled = builder.soundEnabled;
        sound = builder.sound;
        vibrationEnabled = builder.vibrationEnabled;
        vibration = builder.vibration;
        isCompactMode = builder.isCompactMode;

        btnCount = builder.btnCount;

        btn0Title = builder.btn0Title;
        btn0TextColor = builder.btn0Color;
        btn0Icon = builder.btn0Icon;
        btn0Intent = builder.btn0Intent;

        btn1Title = builder.btn1Title;
        btn1TextColor = builder.btn1Color;
        btn1Icon = builder.btn1Icon;
        btn1Intent = builder.btn1Intent;

        btn2Title = builder.btn2Title;
        btn2TextColor = builder.btn2Color;
        btn2Icon = builder.btn2Icon;
        btn2Intent = builder.btn2Intent;

        isListeningState = builder.isListeningState;
        key = builder.key;
        tag = builder.tag;

        // The dialog is always created, even when only notifications are used. stop() and
        // showDialog() call it without a null check, so it must exist.
        mAvChatDialog = new AvChatDialog(context);
        mAvChatDialog.setBtnCanceText("拒绝");
        mAvChatDialog.setBtnSubmitText("接听");
        // mDialogCallback is a field initializer, which Java runs before the constructor body, so
        // it is not null at this point.
        mAvChatDialog.setOnCallback(mDialogCallback);
    }

    /**
     * Either dialog button ends the alert: it clears isNoticing and passes the choice on to the
     * callback, if one is set.
     */
    private TipsAndChoiceDialog.DialogCallback mDialogCallback = new TipsAndChoiceDialog.DialogCallback()
    {
        @Override
        public void onClick(boolean confirm)
        {
            isNoticing = false;
            if (mNoticicationCallback != null)
            {
                mNoticicationCallback.onDialogFinish(confirm);
            }
        }
    };

    /**
     * Only unregisters the receiver, and only if it is registered. It does not stop the service or
     * dismiss the dialog; stop() does those.
     */
    public void destroy()
    {
        if (isRegisterReceiver)
        {
            unregisterNotificationReceiver();
        }
    }

    /**
     * Uses the notification path, not the dialog.
     */
    public void show()
    {
        show(false);
    }

    public void show(boolean isDialog)
    {
        if (isDialog)
        {
            showDialog();
        } else
        {
            showNotification();
        }
    }

    /**
     * Dismisses the dialog and stops the service whichever path showed the alert. The receiver
     * stays registered until destroy() runs or a show happens with listening off.
     */
    public void stop()
    {
        mAvChatDialog.dismissDialog();
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), NotificationCommonService.class);
        context.stopService(intent);
        isNoticing = false;
    }

    /**
     * Title and content are pushed to the dialog on every call, so setter changes take effect. Any
     * exception is passed to BchCrashUtils and leaves isNoticing false.
     */
    public void showDialog()
    {
        LogUtils.d("showDialog");
        try
        {
            mAvChatDialog.setTitle(title);
            mAvChatDialog.setContent(content);
            mAvChatDialog.showDialog(displayTime, vibrationEnabled, vibration, soundEnabled,sound);
            isNoticing = true;
        } catch (Exception e)
        {
            isNoticing = false;
            BchCrashUtils.onCrash(e);
        }
    }

    public void showNotification()
    {
        LogUtils.d("showNotification");
        try
        {
            Intent intent = new Intent();
            // This explicit service Intent, with the action "show" and the extra keys below, is
            // what NotificationCommonService receives.
            intent.setClass(context.getApplicationContext(), NotificationCommonService.class);

            intent.setAction("show");
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("action", actionIntent);
            intent.putExtra("display_time", displayTime);
            intent.putExtra("font_size", fontSize);
            intent.putExtra("position", position);
            intent.putExtra("theme", theme);
            intent.putExtra("compact", isCompactMode);
            intent.putExtra("vibration_enable", vibrationEnabled);
            intent.putExtra("vibration", vibration);
            intent.putExtra("sound_enable", soundEnabled);
            intent.putExtra("sound", sound);
            intent.putExtra("icon", largeIcon);
            // action_btn_count carries the raw count, but button slots are sent cumulatively. For
            // example, a btnCount of 2 sends slots 0 and 1, and a btnCount of 5 still sends only
            // slots 0 to 2.
            intent.putExtra("action_btn_count", btnCount);
            if (btnCount > 0)
            {
                intent.putExtra("action_title_0", btn0Title);
                intent.putExtra("action_icon_0", btn0Icon);
                intent.putExtra("action_text_color_0", btn0TextColor);
                intent.putExtra("action_intent_0", btn0Intent);
            }
            if (btnCount > 1)
            {
                intent.putExtra("action_title_1", btn1Title);
                intent.putExtra("action_icon_1", btn1Icon);
                intent.putExtra("action_text_color_1", btn1TextColor);
                intent.putExtra("action_intent_1", btn1Intent);
            }
            if (btnCount > 2)
            {
                intent.putExtra("action_title_2", btn2Title);
                intent.putExtra("action_icon_2", btn2Icon);
                intent.putExtra("action_text_color_2", btn2TextColor);
                intent.putExtra("action_intent_2", btn2Intent);
            }

            // key, tag and id are sent so that a later finish broadcast can identify this alert.
            intent.putExtra("listen_state", isListeningState);
            intent.putExtra("key", key);
            intent.putExtra("tag", tag);
            intent.putExtra("id", notificationId);

            // Receiver state follows isListeningState on every show: the receiver is registered
            // once while it is true, and removed as soon as a show runs with it false.
            if (isListeningState)
            {
                if (!isRegisterReceiver)
                {
                    registerNotificationReceiver();
                }
            } else
            {
                if (isRegisterReceiver)
                {
                    unregisterNotificationReceiver();
                }
            }
            // Set before startService. If starting the service throws, the catch block resets it
            // to false.
            isNoticing = true;
            context.startService(intent);
        } catch (Exception e)
        {
            isNoticing = false;
            BchCrashUtils.onCrash(e);
        }
    }

    /**
     * Setters change this object only. A notification already shown keeps what was sent until the
     * next show().
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setActionIntent(PendingIntent actionIntent)
    {
        this.actionIntent = actionIntent;
    }

    public void setLargeIcon(int largeIcon)
    {
        this.largeIcon = largeIcon;
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setDisplayTime(int displayTime)
    {
        this.displayTime = displayTime;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setTheme(int theme)
    {
        this.theme = theme;
    }

    public void setSoundEnabled(boolean soundEnabled)
    {
        this.soundEnabled = soundEnabled;
    }

    public void setSound(int sound)
    {
        this.sound = sound;
    }

    public void setVibrationEnabled(boolean vibrationEnabled)
    {
        this.vibrationEnabled = vibrationEnabled;
    }

    public void setVibration(long[] vibration)
    {
        this.vibration = vibration;
    }

    public void setCompactMode(boolean compactMode)
    {
        isCompactMode = compactMode;
    }

    public void setBtnCount(int btnCount)
    {
        this.btnCount = btnCount;
    }

    public void setBtn0Title(String btn0Title)
    {
        this.btn0Title = btn0Title;
    }

    public void setBtn0TextColor(int btn0TextColor)
    {
        this.btn0TextColor = btn0TextColor;
    }

    public void setBtn0Icon(int btn0Icon)
    {
        this.btn0Icon = btn0Icon;
    }

    public void setBtn0Intent(PendingIntent btn0Intent)
    {
        this.btn0Intent = btn0Intent;
    }

    public void setBtn1Title(String btn1Title)
    {
        this.btn1Title = btn1Title;
    }

    public void setBtn1TextColor(int btn1TextColor)
    {
        this.btn1TextColor = btn1TextColor;
    }

    public void setBtn1Icon(int btn1Icon)
    {
        this.btn1Icon = btn1Icon;
    }

    public void setBtn1Intent(PendingIntent btn1Intent)
    {
        this.btn1Intent = btn1Intent;
    }

    public void setBtn2Title(String btn2Title)
    {
        this.btn2Title = btn2Title;
    }

    public void setBtn2TextColor(int btn2TextColor)
    {
        this.btn2TextColor = btn2TextColor;
    }

    public void setBtn2Icon(int btn2Icon)
    {
        this.btn2Icon = btn2Icon;
    }

    public void setBtn2Intent(PendingIntent btn2Intent)
    {
        this.btn2Intent = btn2Intent;
    }

    public void setListeningState(boolean listeningState)
    {
        isListeningState = listeningState;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setNotificationId(int notificationId)
    {
        this.notificationId = notificationId;
    }

    /**
     * True from a successful show until the dialog callback, a finish broadcast or stop() clears
     * it.
     */
    public boolean isNoticing()
    {
        return isNoticing;
    }

    /**
     * The flag is set before registering. Registration and unregistration both use whatever the
     * context field holds at that moment, so calling setContext in between makes
     * unregisterReceiver run on a different context.
     */
    private void registerNotificationReceiver()
    {
        isRegisterReceiver = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationBroadcast.ACTION_BCH_NOTIFICATION_FINISH);
        context.registerReceiver(mNotificationBroadcastReceiver, intentFilter);
    }

    private void unregisterNotificationReceiver()
    {
        isRegisterReceiver = false;
        context.unregisterReceiver(mNotificationBroadcastReceiver);
    }

    /**
     * Notification事件的广播接受，通过action匹配后接收消息，广播种的参数key/id为在监听栏中创建事件的标识和id
     */
    private BroadcastReceiver mNotificationBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The action is checked again here, even though the filter only admits this one
            // action.
            if (action != null && action.equals(NotificationBroadcast.ACTION_BCH_NOTIFICATION_FINISH))
            {
                String key = intent.getStringExtra(NotificationBroadcast.EXTRA_NOTIFICATION_KEY);
                String tag = intent.getStringExtra(NotificationBroadcast.EXTRA_NOTIFICATION_TAG);
                // Each missing int extra falls back to -1.
                int id = intent.getIntExtra(NotificationBroadcast.EXTRA_NOTIFICATION_ID, -1);
                int mode = intent.getIntExtra(NotificationBroadcast.EXTRA_FINISH_MODE, -1);
                int actionBtnNum = intent.getIntExtra(NotificationBroadcast.EXTRA_ACTION_BTN_NUM, -1);
                LogUtils.d("onReceive:" + String.format("key:%s,tag:%s,id:%d,mode:%d,btnNum:%d", key, tag, id, mode, actionBtnNum));
                // Any finish broadcast clears isNoticing, whatever its key, tag or id. Those
                // values are only passed on to the callback.
                isNoticing = false;
                if (mNoticicationCallback != null)
                {
                    mNoticicationCallback.onNotifacationFinish(key, tag, id, mode, actionBtnNum);
                }
            }
        }
    };

    /**
     * Only one callback is kept. A later call replaces it, and null stops both kinds of report.
     */
    public void setNoticicationCallback(NoticicationCallback noticicationCallback)
    {
        mNoticicationCallback = noticicationCallback;
    }

    /**
     * Fields start at Java defaults (0, false, null), but for the button text colours, which
     * start black; nothing is validated.
     */
    public static final class Builder
    {
        /**
         * build() copies these by assignment, so the vibration array and the PendingIntents are
         * shared with the built object, not copied.
         */
        private Context context;
        private String title;
        private String content;
        private PendingIntent actionIntent;
        private int largeIcon;
        private int fontSize;
        private int priority;
        private int displayTime;
        private int position;
        private int theme;

        private boolean soundEnabled;
        private int sound;
        private boolean vibrationEnabled;
        private long[] vibration;
        private boolean isCompactMode;

        private int btnCount;

        private String btn0Title;
        private int btn0Color = Color.BLACK;
        private int btn0Icon;
        private PendingIntent btn0Intent;

        private String btn1Title;
        private int btn1Color = Color.BLACK;
        private int btn1Icon;
        private PendingIntent btn1Intent;

        private String btn2Title;
        private int btn2Color = Color.BLACK;
        private int btn2Icon;
        private PendingIntent btn2Intent;

        private boolean isListeningState;
        private String key;
        private String tag;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setContent(String content)
        {
            this.content = content;
            return this;
        }

        public Builder setActionIntent(PendingIntent actionIntent)
        {
            this.actionIntent = actionIntent;
            return this;
        }

        public Builder setLargeIcon(int largeIcon)
        {
            this.largeIcon = largeIcon;
            return this;
        }

        public Builder setFontSize(int fontSize)
        {
            this.fontSize = fontSize;
            return this;
        }

        public Builder setPriority(int priority)
        {
            this.priority = priority;
            return this;
        }

        public Builder setDisplayTime(int displayTime)
        {
            this.displayTime = displayTime;
            return this;
        }

        public Builder setPosition(int position)
        {
            this.position = position;
            return this;
        }

        public Builder setTheme(int theme)
        {
            this.theme = theme;
            return this;
        }

        public Builder setSoundEnabled(boolean soundEnabled)
        {
            this.soundEnabled = soundEnabled;
            return this;
        }

        public Builder setSound(int sound)
        {
            this.sound = sound;
            return this;
        }

        public Builder setVibrationEnabled(boolean vibrationEnabled)
        {
            this.vibrationEnabled = vibrationEnabled;
            return this;
        }

        public Builder setVibration(long[] vibration)
        {
            this.vibration = vibration;
            return this;
        }

        /**
         * On the built object the matching setter is named setCompactMode.
         */
        public Builder setIsCompactMode(boolean isCompactMode)
        {
            this.isCompactMode = isCompactMode;
            return this;
        }

        /**
         * Values above 3 are kept as they are. showNotification still fills only three slots.
         */
        public Builder setBtnCount(int btnCount)
        {
            this.btnCount = btnCount;
            return this;
        }

        public Builder setBtn0Title(String btn0Title)
        {
            this.btn0Title = btn0Title;
            return this;
        }

        public Builder setBtn0TextColor(int btn0Color)
        {
            this.btn0Color = btn0Color;
            return this;
        }

        public Builder setBtn0Icon(int btn0Icon)
        {
            this.btn0Icon = btn0Icon;
            return this;
        }

        public Builder setBtn0Intent(PendingIntent btn0Intent)
        {
            this.btn0Intent = btn0Intent;
            return this;
        }

        public Builder setBtn1Title(String btn1Title)
        {
            this.btn1Title = btn1Title;
            return this;
        }

        public Builder setBtn1TextColor(int btn1Color)
        {
            this.btn1Color = btn1Color;
            return this;
        }

        public Builder setBtn1Icon(int btn1Icon)
        {
            this.btn1Icon = btn1Icon;
            return this;
        }

        public Builder setBtn1Intent(PendingIntent btn1Intent)
        {
            this.btn1Intent = btn1Intent;
            return this;
        }

        public Builder setBtn2Title(String btn2Title)
        {
            this.btn2Title = btn2Title;
            return this;
        }

        public Builder setBtn2TextColor(int btn2Color)
        {
            this.btn2Color = btn2Color;
            return this;
        }

        public Builder setBtn2Icon(int btn2Icon)
        {
            this.btn2Icon = btn2Icon;
            return this;
        }

        public Builder setBtn2Intent(PendingIntent btn2Intent)
        {
            this.btn2Intent = btn2Intent;
            return this;
        }

        /**
         * Sets isListeningState, which decides whether showNotification registers the finish
         * receiver.
         */
        public Builder setIsListenState(boolean isListeningState)
        {
            this.isListeningState = isListeningState;
            return this;
        }

        public Builder setKey(String key)
        {
            this.key = key;
            return this;
        }

        public Builder setTag(String tag)
        {
            this.tag = tag;
            return this;
        }

        /**
         * Each call makes a new instance with its own dialog, so one Builder can produce several.
         */
        public NotificationUtils build()
        {
            return new NotificationUtils(this);
        }
    }

}
