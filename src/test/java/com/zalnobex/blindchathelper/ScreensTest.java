/*
 * Opens single screens under Robolectric and checks what each one starts, returns, shows or
 * stores. open builds an activity to the resumed state and next reads the activity it started, so
 * most tests click a view and then inspect the intent or result code it left. The main screen,
 * permission screen and settings screen work together through the result codes 121 (logout) and
 * 131 (permissions skipped). The track time tests fill the date and time pickers through pick,
 * which depends on the date dialog leading to a time dialog.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.zalnobex.blindchathelper.activity.AboutTtTravelActivity;
import com.zalnobex.blindchathelper.activity.AboutUsActivity;
import com.zalnobex.blindchathelper.activity.BchMainActivity;
import com.zalnobex.blindchathelper.activity.BlindLocationActivity;
import com.zalnobex.blindchathelper.activity.ChatUiTestActivity;
import com.zalnobex.blindchathelper.activity.NotificationSettingActivity;
import com.zalnobex.blindchathelper.activity.PermissionActivity;
import com.zalnobex.blindchathelper.activity.PrivacyActivity;
import com.zalnobex.blindchathelper.activity.SettingActivity;
import com.zalnobex.blindchathelper.activity.ShareActivity;
import com.zalnobex.blindchathelper.activity.TestActivity;
import com.zalnobex.blindchathelper.activity.TrackTimeActivity;
import com.zalnobex.blindchathelper.activity.UpgradeActivity;
import com.zalnobex.blindchathelper.activity.UserEntryActivity;
import com.zalnobex.blindchathelper.activity.UserManageActivity;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.job.BchKeepaliveJob;
import com.zalnobex.blindchathelper.module.setting.prefrences.NotificationSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;
import com.zalnobex.blindchathelper.service.BchResidentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * setup takes the activity through create, start, resume and making it visible, so views can
     * be clicked at once.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Returns null when no further activity start was recorded, which lets tests assert that
     * nothing opened.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theRoleButtonsOpenTheLoginScreenWithTheirCategory() {
        UserEntryActivity entry = open(UserEntryActivity.class);
        int[] buttons = {R.id.btn_entry_volunteer, R.id.btn_entry_family, R.id.btn_entry_fandv};
        // Paired by index with the buttons above: volunteer 4, family 2, both 6.
        int[] categories = {4, 2, 6};
        for (int i = 0; i < buttons.length; i++) {
            entry.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(entry).getNextStartedActivity();
            assertEquals(UserManageActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(categories[i], intent.getIntExtra("user_category", 0));
        }
    }

    @Test
    public void theStaticScreensCloseWithTheirBackButton() {
        for (Class<? extends Activity> type : java.util.Arrays.asList(AboutUsActivity.class,
                AboutTtTravelActivity.class, PrivacyActivity.class)) {
            Activity screen = open(type);
            screen.findViewById(R.id.btn_title_back).performClick();
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
        assertNotNull(open(ShareActivity.class));
    }

    @Test
    public void theSettingsButtonsOpenTheirScreensAndLogoutReturns121() {
        SettingActivity settings = open(SettingActivity.class);
        // Each button is paired by index with the screen class below it.
        int[] buttons = {R.id.btn_about_us, R.id.btn_about_th, R.id.btn_notifition_set, R.id.btn_ver_upgrade, R.id.btn_clause};
        Class<?>[] screens = {AboutUsActivity.class, AboutTtTravelActivity.class, NotificationSettingActivity.class,
                UpgradeActivity.class, PrivacyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(settings));
        }
        settings.findViewById(R.id.btn_share_bbm).performClick();
        assertEquals("很抱歉,此功能暂未开通", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.btn_logout).performClick();
        // 121 is the result code the main screen reads as a logout, as
        // logoutFromTheSettingsLogsOutAndOpensTheLoginScreen shows.
        assertEquals(121, shadowOf(settings).getResultCode());
    }

    @Test
    public void logoutFromTheSettingsLogsOutAndOpensTheLoginScreen() {
        UserInfoSharedPrefrences.saveToken(RuntimeEnvironment.getApplication(), "token");
        BchCache.getUserInfoBean().setAutoLogin(true);
        // Without every permission and the overlay, the main screen would open the permission
        // screen first and the started activities would not line up.
        grantAll();
        BchMainActivity main = Robolectric.buildActivity(BchMainActivity.class).setup().get();
        main.findViewById(R.id.btn_title_setting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Hands the settings result back to the main screen as if the settings screen had returned
        // 121 with the logout extra.
        shadowOf(main).receiveResult(settings, 121, new Intent().putExtra("logout", true));
        assertEquals("", UserInfoSharedPrefrences.getToken(main));
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        assertEquals(UserManageActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    private static void grantAll() {
        // These are the three runtime permissions the permission screen asks for, plus the overlay
        // right.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void theNotificationSwitchesPersist() {
        NotificationSettingActivity screen = open(NotificationSettingActivity.class);
        Switch sound = screen.findViewById(R.id.sw_notification_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        screen.findViewById(R.id.sw_notification_vibration).performClick();
        assertFalse(NotificationSharedPrefrences.getSoundState(screen));
        assertFalse(NotificationSharedPrefrences.getVibrationState(screen));
        // A newly opened screen reads the stored state, which shows that the click was saved
        // rather than only shown.
        assertFalse(((Switch) open(NotificationSettingActivity.class).findViewById(R.id.sw_notification_sound)).isChecked());
    }

    @Test
    public void theTestScreenSchedulesTheKeepaliveJobStartsTheServiceAndShowsItsDialog() {
        TestActivity screen = open(TestActivity.class);
        // Opening the test screen alone schedules exactly one keepalive job and starts the
        // resident service.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(BchKeepaliveJob.TAG).size());
        assertEquals(BchResidentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        screen.findViewById(R.id.btn_test1).performClick();
        assertEquals("需要取消关联吗？", TestSupport.dialogText(R.id.tv_dialog_title));
    }

    @Test
    public void theChatUiTestMapButtonsResizeAndHideTheMap() {
        ChatUiTestActivity screen = open(ChatUiTestActivity.class);
        View mapBox = screen.findViewById(R.id.layout_map);
        screen.findViewById(R.id.btn_map_zoom_in).performClick();
        // -1 is MATCH_PARENT, so zooming in makes the map box full width.
        assertEquals(-1, mapBox.getLayoutParams().width);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_map_zoom_in).getVisibility());
        screen.findViewById(R.id.btn_map_zoom_out).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_map_zoom_in).getVisibility());
        screen.findViewById(R.id.btn_map_hide).performClick();
        assertEquals(View.INVISIBLE, mapBox.getVisibility());
        screen.findViewById(R.id.btn_map_show).performClick();
        assertEquals(View.VISIBLE, mapBox.getVisibility());
    }

    @Test
    public void thePermissionScreenClosesOnceAllIsAllowed() {
        grantAll();
        assertTrue(open(PermissionActivity.class).isFinishing());
    }

    @Test
    public void thePermissionButtonRequestsTheThreeThenTheOverlayAndARefusalShowsItsToast() {
        PermissionActivity screen = open(PermissionActivity.class);
        screen.findViewById(R.id.btn_permission).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("用户拒绝权限申请,部分功能可能无法正常使用", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With the permissions granted but no overlay right, the screen sends the user to the
        // app's system settings and stays open.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(screen.isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only when the overlay right is also granted does the screen finish.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAppKnowsWhileOneOfItsScreensIsStarted() {
        ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        assertTrue(BchCache.isMainTaskLaunching());
        // Pausing and stopping the last started screen turns the flag off, which is what sends
        // requests to the floating notification.
        screen.pause().stop();
        assertFalse(BchCache.isMainTaskLaunching());
    }

    @Test
    public void skippingThePermissionsLeavesTheMainScreenToastingOnly() {
        PermissionActivity screen = open(PermissionActivity.class);
        screen.findViewById(R.id.btn_title_more).performClick();
        // 131 is the result for skipping the permissions, which the main screen receives below.
        assertEquals(131, shadowOf(screen).getResultCode());

        BchCache.getUserInfoBean().setAutoLogin(true);
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<BchMainActivity> main = Robolectric.buildActivity(BchMainActivity.class).setup();
        // With the overlay right off, gaining focus makes the main screen open the permission
        // screen.
        main.get().onWindowFocusChanged(true);
        Intent permission = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());
        shadowOf(main.get()).receiveResult(permission, 131, shadowOf(screen).getResultIntent());
        main.get().onWindowFocusChanged(true);
        // Opening settings and coming back with result 0 gives the main screen focus again; the
        // permission screen must not reopen, and only the toast is left.
        main.get().findViewById(R.id.btn_title_setting).performClick();
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), 0, null);
        main.get().onWindowFocusChanged(true);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("权限未通过,部分功能可能无法正常使用,可自行设置开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUpgradeScreenShowsTheVersionAndItsButtonChecksForAnUpgrade() throws Exception {
        UpgradeActivity screen = open(UpgradeActivity.class);
        assertEquals("当前版本 1.4.0", ((TextView) screen.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_download_info).getVisibility());
        screen.findViewById(R.id.btn_upgrade).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Task task = new Task();
        task.status = DownloadTask.DOWNLOADING;
        // 512 of 2048 bytes is a quarter, which the screen shows as 25%.
        task.setTotalLength(2048);
        task.setSavedLength(512);
        // Beta isn't initialised under Robolectric (no process name), so it keeps no listener.
        java.lang.reflect.Field field = UpgradeActivity.class.getDeclaredField("mDownloadListener");
        // The listener is read from the private field by reflection, so renaming that field breaks
        // this test.
        field.setAccessible(true);
        DownloadListener listener = (DownloadListener) field.get(screen);
        listener.onReceive(task);
        assertEquals("暂停下载", ((Button) screen.findViewById(R.id.btn_upgrade)).getText().toString());
        assertEquals("正在下载 25%", ((TextView) screen.findViewById(R.id.tv_download_info)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_download_info).getVisibility());
        task.status = DownloadTask.COMPLETE;
        listener.onCompleted(task);
        assertEquals("安装", ((Button) screen.findViewById(R.id.btn_upgrade)).getText().toString());
        assertEquals(100, ((android.widget.ProgressBar) screen.findViewById(R.id.pb_download)).getProgress());
        screen.findViewById(R.id.btn_title_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A download task in the state a test sets. */
    static class Task extends DownloadTask {
        /**
         * Set by the test and returned by getStatus, so the screen sees whichever download state a
         * step needs.
         */
        int status;

        Task() {
            super("http://upgrade.example/app.apk", "", "", "");
        }

        @Override
        public java.io.File getSaveFile() {
            // No file exists for this task; the other overrides do nothing so that no download or
            // file work takes place.
            return null;
        }

        @Override
        public void download() {
        }

        @Override
        public void delete(boolean b) {
        }

        @Override
        public void stop() {
        }

        @Override
        public int getStatus() {
            return status;
        }

        @Override
        public long getCostTime() {
            return 0;
        }
    }

    /**
     * Clicks the button, sets the date and confirms it, then sets the time on the dialog that
     * follows; each idle lets the next dialog appear.
     */
    private static void pick(TrackTimeActivity screen, int button, Calendar time) {
        screen.findViewById(button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Calendar hoursAgo(int hours) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, -hours);
        // Seconds and milliseconds are zeroed because the pickers only set hours and minutes, so
        // the chosen time matches what the screen stores.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    @Test
    public void theTrackTimePickersSetTheRangeWhichIsCutTo24Hours() {
        TrackTimeActivity screen = Robolectric.buildActivity(TrackTimeActivity.class,
                new Intent().putExtra("username", "13700000003")).setup().get();
        Calendar start = hoursAgo(30);
        Calendar end = hoursAgo(2);
        // Start 30 hours ago and end 2 hours ago span 28 hours, more than the 24 allowed.
        pick(screen, R.id.btn_start_time, start);
        pick(screen, R.id.btn_end_time, end);
        assertTrue(((TextView) screen.findViewById(R.id.tv_start_time)).getText().toString().contains("时"));
        screen.findViewById(R.id.btn_loadtrack).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BlindLocationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13700000003", intent.getStringExtra("username"));
        long endTime = intent.getLongExtra("end_time", 0);
        // The end is compared to the minute, because the pickers only carry minutes.
        assertEquals(end.getTimeInMillis() / 60000, endTime / 60000);
        // The 28 hour range is cut by moving the start: it becomes end minus 24 hours, 86,400,000
        // ms earlier, while the end stays as picked.
        assertEquals(24 * 60 * 60 * 1000L, endTime - intent.getLongExtra("start_time", 0));
    }

    @Test
    public void aStartAfterTheEndShowsItsToastAndOpensNothing() {
        TrackTimeActivity screen = open(TrackTimeActivity.class);
        pick(screen, R.id.btn_start_time, hoursAgo(1));
        // The end is four hours before the start, which makes the range invalid.
        pick(screen, R.id.btn_end_time, hoursAgo(5));
        screen.findViewById(R.id.btn_loadtrack).performClick();
        assertEquals("查询轨迹的时间无效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
