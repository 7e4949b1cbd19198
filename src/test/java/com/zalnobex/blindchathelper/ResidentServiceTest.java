/*
 * Runs the resident service and its helpers against the local servers from stubserver, with
 * BlindSide playing the blind user who asks for help and collects answers. Tests that need a
 * logged-in helper first save an account in preferences and start the service. They then wait for
 * the NIM login and the broker subscription, so that a request has somewhere to go. A request ends
 * either as a dialog, when BchCache marks a screen as started, or as a floating window from
 * NotificationCommonService when none is. Network work runs on real threads while callbacks run on
 * the Robolectric main looper. So any check that something did not happen pairs a real sleep with
 * idling the looper.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.zalnobex.blindchathelper.activity.AvChatActivity;
import com.zalnobex.blindchathelper.activity.BchMainActivity;
import com.zalnobex.blindchathelper.activity.UserManageActivity;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.AVChatProfile;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.receiver.PhoneCallStateObserver;
import com.zalnobex.blindchathelper.module.setting.prefrences.NotificationSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;
import com.zalnobex.blindchathelper.module.bchserver.stomp.BchStompUtils;
import com.zalnobex.blindchathelper.module.bchserver.stomp.FamilyStompUtils;
import com.zalnobex.blindchathelper.module.job.BchKeepaliveJob;
import com.zalnobex.blindchathelper.service.BchResidentService;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.zalnobex.blindchathelper.ui.NotificationActionButton;
import com.zalnobex.blindchathelper.utils.event.EventBusHelper;
import com.zalnobex.blindchathelper.utils.notification.NotificationUtils;
import com.zalnobex.blindchathelper.utils.notification.service.NotificationCommonService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

import stubserver.AppServer;

/**
 * servers and app come from AppTest; otherFailuresRetryTheLogin replaces servers partway through,
 * so code must read the field each time rather than keep an earlier reference.
 */
public class ResidentServiceTest extends AppTest {

    /**
     * The helper's username, which is also the user's login name on the local servers.
     */
    private static final String HELPER = "13900000002";
    /**
     * The username the blind side uses to send requests and location messages.
     */
    private static final String BLIND = "13700000003";

    /**
     * The server-side record of the helper; tests read its tokens and servePerson count and change
     * its password to steer the login.
     */
    private AppServer.User helper;
    /**
     * Created only after the helper is logged in, or inside a test, because it connects to the
     * same servers.
     */
    private BlindSide blind;

    /** A family and volunteer helper who relates the blind user, saved on the phone for auto-login. */
    private void savedHelper() {
        // Category 6 is the value that ScreensTest pairs with the combined family-and-volunteer
        // entry button (4 is volunteer, 2 is family).
        helper = TestSupport.addUser(servers, HELPER, 6, "helper-pass", "阿华");
        // The remark set here is what the family request dialog shows, and it is read back from
        // BchCache in the auto-login test.
        JSONObject relation = new JSONObject();
        relation.put("username", BLIND);
        relation.put("remark", "奶奶");
        helper.relations.add(relation);
        UserInfoSharedPrefrences.saveUsername(app, HELPER);
        UserInfoSharedPrefrences.savePassword(app, "helper-pass");
        UserInfoSharedPrefrences.saveNickName(app, "阿华");
        UserInfoSharedPrefrences.saveAccid(app, helper.accid);
        UserInfoSharedPrefrences.saveToken(app, helper.token);
        // With auto-login on, starting the service alone is enough to log in;
        // logInAndOutFromTheScreens turns it off to drive the login by events instead.
        UserInfoSharedPrefrences.saveAutoLogin(app, true);
        new UserInfoSharedPrefrences(app).saveCategory(6);
        NotificationSharedPrefrences.saveFamilySwState(app, true);
        // Runs after every save above so that the cache is built from the values just written.
        BchCache.initUserInfo();
    }

    private void startService() throws Exception {
        // Under Robolectric a started service is only recorded as an intent, which is why
        // Host.startServices follows.
        BchResidentService.restartService(app);
        Host.startServices(app);
    }

    /** Starts the service with the saved helper and waits for the server and NIM logins. */
    private void loggedInHelper() throws Exception {
        savedHelper();
        startService();
        // Once NIM reports LOGINED the server login has also gone through, because NIM uses the
        // accid and token from the saved account.
        TestSupport.waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        blind = new BlindSide(servers, BLIND, "王奶奶");
        // Requests sent before this subscription exists would reach nobody, so every test that
        // uses loggedInHelper can send right away.
        TestSupport.waitFor(() -> servers.broker.isSubscribed(HELPER, "/user/queue/volunteer/request"));
    }

    @Test
    public void autoLoginConnectsLogsInAgainAndArmsTheFiveHourRelogin() throws Exception {
        savedHelper();
        startService();
        TestSupport.waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        // The helper record is updated whenever the server issues a new ttTravelToken, so this
        // value marks the first login.
        String token = helper.ttTravelToken;
        assertEquals(token, UserInfoSharedPrefrences.getTtTravelToken(app));
        // Shows that the relation list from the login response reached the cache with its remark.
        assertEquals("奶奶", BchCache.getUserInfoBean().getRelationBlinds().get(0).getRemark());

        // Advances the main looper clock by five hours, so that the delayed relogin posted after
        // the first login runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
        // A changed token on the server record proves that a second login took place.
        TestSupport.waitFor(() -> !helper.ttTravelToken.equals(token));
    }

    @Test
    public void refusedReloginClearsTheCredentialsAndTheMainScreenOpensTheLoginScreen() throws Exception {
        savedHelper();
        // The saved password no longer matches the server, so the auto-login is refused rather
        // than failing on the network.
        helper.password = "changed-elsewhere";
        // The main screen is built before the service starts so that it is already open to react
        // to the refused login; auto_login false keeps it from starting a login of its own.
        BchMainActivity main = Robolectric.buildActivity(BchMainActivity.class,
                new Intent().putExtra("auto_login", false)).setup().get();
        startService();
        TestSupport.waitFor(() -> UserInfoSharedPrefrences.getToken(app).isEmpty());
        assertEquals("", UserInfoSharedPrefrences.getPassword(app));
        TestSupport.waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started first, so the recorded starts are read in order
        // until the login screen turns up or the list runs out.
        while (next != null && !next.getComponent().getClassName().equals(UserManageActivity.class.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    @Test
    public void otherFailuresRetryTheLogin() throws Exception {
        savedHelper();
        // With the servers down the login fails on the network, which must lead to a retry rather
        // than to clearing the credentials.
        servers.stop();
        startService();
        // Lets the failed first attempt run its course: the looper handles the failure, the sleep
        // gives network threads time, and the final idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Fresh servers hold no users, so savedHelper is called again to register the helper on
        // them and point the helper field at the new record.
        servers = new stubserver.StubServers();
        savedHelper();
        // The new record only gets a token if a later retry logs in, since the test makes no new
        // start.
        TestSupport.waitFor(() -> !helper.ttTravelToken.isEmpty());
    }

    @Test
    public void logInAndOutFromTheScreensStartAndStopStompAndNim() throws Exception {
        savedHelper();
        // Auto-login is turned off in both the preferences and the cache, so that the service
        // waits for the login event below.
        UserInfoSharedPrefrences.saveAutoLogin(app, false);
        BchCache.getUserInfoBean().setAutoLogin(false);
        startService();
        blind = new BlindSide(servers, BLIND, "王奶奶");

        // Marks a screen as started so that requests appear as dialogs; floatingNotification sets
        // it false for the other path.
        BchCache.setMainTaskLaunching(true);

        EventBusHelper.postUserLogInOutEvent(true);
        TestSupport.waitFor(() -> servers.broker.isSubscribed(HELPER, "/user/queue/family/request"));
        blind.askForHelp("FAMILY");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        // Clears Robolectric's record of the latest dialog so that the null check after logout
        // only sees dialogs shown from then on.
        ShadowDialog.reset();

        EventBusHelper.postUserLogInOutEvent(false);
        // Both the NIM logout and the dropped subscription must happen before a request can be
        // shown to reach nobody.
        TestSupport.waitFor(() -> NIMClient.getStatus() == StatusCode.UNLOGIN
                && !servers.broker.isSubscribed(HELPER, "/user/queue/family/request"));
        blind.askForHelp("FAMILY");
        // A real sleep for the network threads and then an idle for main-thread posts, so that a
        // late dialog would be caught.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * True once the notification service instance exists and at least one view has been added
     * through the WindowManager, which is how the floating notification shows.
     */
    private boolean serviceShowsWindow() {
        return Host.service(NotificationCommonService.class) != null && !windows().isEmpty();
    }

    /**
     * Reads the views added to the app's WindowManager from its Robolectric shadow, in the order
     * they were added.
     */
    private static java.util.List<View> windows() {
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class)))
                .getViews();
    }

    @Test
    public void withAScreenStartedARequestShowsTheDialogAndAcceptingAnswersTheBlindUser() throws Exception {
        loggedInHelper();
        BchCache.setMainTaskLaunching(true);
        blind.askForHelp("FAMILY");
        // A family request shows the remark from the relation; compare refusingSendsNothing, where
        // a volunteer request shows the blind user's nickname.
        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_dialog_content).contains("奶奶"));
        assertEquals("你的亲友奶奶需要你的协助", TestSupport.dialogText(R.id.tv_dialog_content));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit).performClick();
        TestSupport.waitFor(() -> !blind.answers.isEmpty());
        assertTrue(blind.answers.get(0).contains("FAMILY_ANSWER"));
        // servePerson on the server rises from 0 to 1 for one accepted request.
        assertEquals(1, helper.servePerson);
        // The waiting flag set on accepting is also what makes requestsAreDroppedWhileBusy drop
        // new requests.
        assertTrue(AVChatProfile.getInstance().isWaitingAvChat());
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(AvChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void theBackKeyRefusesTheRequestAndStopsItsVibration() throws Exception {
        loggedInHelper();
        // Vibration is turned on so that the test can check it stops when the dialog closes.
        NotificationSharedPrefrences.saveVibrationState(app, true);
        BchCache.setMainTaskLaunching(true);
        blind.askForHelp("FAMILY");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A Dialog only acts on back when the key is released after it was pressed, so both events
        // are dispatched.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(vibrator).isVibrating());
        // After the reset, a second request must still show a dialog, so refusing one request does
        // not block the next.
        ShadowDialog.reset();
        blind.askForHelp("FAMILY");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void theButtonTextColoursReachTheFloatingNotification() {
        // Only button 0 gets a colour; button 1 is left to its default.
        new NotificationUtils.Builder(app).setBtnCount(2).setBtn0TextColor(Color.RED).build().showNotification();
        Intent shown = shadowOf(app).getNextStartedService();
        assertEquals(Color.RED, shown.getIntExtra("action_text_color_0", 0));
        // getIntExtra falls back to 0 here, and Color.BLACK is 0xFF000000, not 0, so this passes
        // only if the default colour was actually written into the intent.
        assertEquals(Color.BLACK, shown.getIntExtra("action_text_color_1", 0));
    }

    @Test
    public void refusingSendsNothing() throws Exception {
        loggedInHelper();
        BchCache.setMainTaskLaunching(true);
        blind.askForHelp("VOLUNTEER");
        // A volunteer request shows the blind user's nickname, not the relation remark.
        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_dialog_content).contains("王奶奶"));
        assertEquals("视障用户王奶奶需要你的协助", TestSupport.dialogText(R.id.tv_dialog_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        // Gives any answer a second of looper time and real time to reach the blind side before
        // checking that none came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertTrue(blind.answers.isEmpty());
        assertFalse(AVChatProfile.getInstance().isWaitingAvChat());
    }

    @Test
    public void withNoScreenStartedARequestShowsTheFloatingNotificationAndItsAnswerButton() throws Exception {
        loggedInHelper();
        floatingNotification();
        // Index 1 is the second NotificationActionButton found depth-first in the first window;
        // that is the button which answers the request.
        findButton((ViewGroup) windows().get(0), 1).performClick();
        TestSupport.waitFor(() -> !blind.answers.isEmpty());
        assertTrue(blind.answers.get(0).contains("VOLUNTEER_ANSWER"));
        // Answering removes the floating window as well as starting the chat screen.
        assertTrue(windows().isEmpty());
        assertEquals(AvChatActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Throws IndexOutOfBoundsException when the tree holds index or fewer buttons.
     */
    private static NotificationActionButton findButton(ViewGroup group, int index) {
        java.util.List<NotificationActionButton> found = new java.util.ArrayList<>();
        collect(group, found);
        return found.get(index);
    }

    /**
     * Walks the views depth-first in child order and does not look inside a
     * NotificationActionButton once one is found.
     */
    private static void collect(View view, java.util.List<NotificationActionButton> found) {
        if (view instanceof NotificationActionButton) {
            found.add((NotificationActionButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void requestsAreDroppedWhileBusy() throws Exception {
        loggedInHelper();
        BchCache.setMainTaskLaunching(true);

        // An off-hook call is the first busy case; it is set back to idle before the next case so
        // that only one cause is active at a time.
        PhoneCallStateObserver.getInstance().onCallStateChanged(TelephonyManager.EXTRA_STATE_OFFHOOK);
        blind.askForHelp("FAMILY");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        PhoneCallStateObserver.getInstance().onCallStateChanged(TelephonyManager.EXTRA_STATE_IDLE);

        // Waiting for an AV chat is the second busy case and is cleared again after its check.
        AVChatProfile.getInstance().setWaitingAvChat(true);
        blind.askForHelp("FAMILY");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        AVChatProfile.getInstance().setWaitingAvChat(false);

        // The monitor event is never undone, which is why the last request is a volunteer one:
        // after it, family requests are dropped but volunteer requests still show a dialog.
        EventBusHelper.postRequestMonitorEvent(true, false);
        // Gives the event time to reach its subscriber before the request arrives.
        Thread.sleep(300);
        blind.askForHelp("FAMILY");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        blind.askForHelp("VOLUNTEER");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    private void floatingNotification() throws Exception {
        // With no screen marked as started, a request goes to the floating notification instead of
        // a dialog.
        BchCache.setMainTaskLaunching(false);
        blind.askForHelp("VOLUNTEER");
        TestSupport.waitFor(() -> {
            try {
                // The notification service is only asked to start once the request arrives, so the
                // recorded starts are run again on each poll; the checked exception is rethrown as
                // an AssertionError because the lambda cannot throw it.
                Host.startServices(app);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return serviceShowsWindow();
        });
    }

    @Test
    public void blindBusyStopsTheAlertAndClearsTheChatFlags() throws Exception {
        loggedInHelper();
        floatingNotification();
        // The chatting flag is set first so that the busy message has something visible to clear.
        AVChatProfile.getInstance().setAVChatting(true);
        JSONObject busy = new JSONObject();
        busy.put("from", BLIND);
        blind.send("/app/blind/busy", busy);
        TestSupport.waitFor(() -> !AVChatProfile.getInstance().isAVChatting());
        // Runs any service start or stop request the busy message produced before the windows are
        // checked.
        Host.startServices(app);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void theFloatingNotificationEndsAfterItsDisplayTime() throws Exception {
        loggedInHelper();
        floatingNotification();
        // Twenty seconds of looper time outlasts the floating notification's display time, so the
        // window must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(windows().isEmpty());
        Thread.sleep(300);
        // A timed-out notification must not answer for the helper.
        assertTrue(blind.answers.isEmpty());
    }

    @Test
    public void locationOfTheAnsweredBlindUserReachesTheBusNamed() throws Exception {
        loggedInHelper();
        BchCache.setMainTaskLaunching(true);
        blind.askForHelp("FAMILY");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit).performClick();
        TestSupport.waitFor(() -> !blind.answers.isEmpty());
        // The catcher is registered only after the answer, so that it receives the location that
        // follows the answer.
        LocationCatcher catcher = new LocationCatcher();
        org.greenrobot.eventbus.EventBus.getDefault().register(catcher);
        JSONObject location = new JSONObject();
        location.put("longitude", "116.40");
        location.put("latitude", "39.90");
        location.put("direction", "90");
        blind.send("/app/blind/location", location);
        TestSupport.waitFor(() -> catcher.event != null);
        assertEquals(BLIND, catcher.event.getUsername());
        // The coordinates are sent as strings, yet the event carries a number, so 39.90 is read
        // back as a double within 1e-9.
        assertEquals(39.90, catcher.event.getLatitude(), 1e-9);
    }

    public static class LocationCatcher {
        /**
         * volatile because EventBus may deliver on another thread while the test thread polls this
         * field.
         */
        volatile com.zalnobex.blindchathelper.utils.event.type.BlindLocationEvent event;

        @org.greenrobot.eventbus.Subscribe
        public void on(com.zalnobex.blindchathelper.utils.event.type.BlindLocationEvent event) {
            this.event = event;
        }
    }

    @Test
    public void otherClientsOnlineRightAfterLoginAreKicked() throws Exception {
        loggedInHelper();
        // A login time of now makes the other client's report fall just after login, which is the
        // case where it must be kicked.
        BchCache.getUserInfoBean().setLoginTime(System.currentTimeMillis());
        OnlineClient other = new OnlineClient(System.currentTimeMillis(), 1, "android");
        NIMClient.reportOtherClients(Collections.singletonList(other));
        TestSupport.waitFor(other::isKicked);
    }

    @Test
    public void watchdogAndResidentServiceStartEachOther() throws Exception {
        app.startService(new Intent(app, com.zalnobex.blindchathelper.service.WatchdogService.class));
        // The first run brings up the watchdog, which starts the resident service; the second run
        // brings that one up, so two calls are needed.
        Host.startServices(app);
        Host.startServices(app);
        assertNotNull(Host.service(BchResidentService.class));
        assertNotNull(Host.service(com.zalnobex.blindchathelper.service.WatchdogService.class));
    }

    @Test
    public void theKeepaliveJobRestartsTheResidentService() {
        BchKeepaliveJob.schedulePeriodic();
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(BchKeepaliveJob.TAG).iterator().next();
        // Runs the scheduled request directly through the job library's proxy instead of waiting
        // for the scheduler to fire it.
        Job.Result result = new JobProxy.Common(app, new JobCat("keepalive"), request.getJobId())
                .executeJobRequest(request, null);
        assertEquals(Job.Result.SUCCESS, result);
        assertEquals(BchResidentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stoppingWhileAReconnectWaitsKeepsTheClientStopped() throws Exception {
        BchStompUtils stomp = new BchStompUtils();
        // The helper is not on the servers yet, so this first connection fails and a reconnect is
        // scheduled.
        stomp.start(6, HELPER, "token" + HELPER, "阿华", null);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Adding the user now means the waiting reconnect would succeed if it still ran after
        // stop.
        TestSupport.addUser(servers, HELPER, 6, "helper-pass", "阿华");
        stomp.stop();
        // Six seconds of looper time and a real sleep cover the reconnect delay and any connection
        // it would open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(1500);
        assertFalse(servers.broker.isSubscribed(HELPER, "/user/queue/volunteer/request"));
    }

    @Test
    public void theFamilyStompClientGetsAFamilyRequestAndSendsItsAnswer() throws Exception {
        savedHelper();
        blind = new BlindSide(servers, BLIND, "王奶奶");
        // Holds accid, username and nickname from the callback, in that order.
        String[] request = new String[3];
        FamilyStompUtils family = new FamilyStompUtils();
        family.start(HELPER, helper.token, "阿华", new FamilyStompUtils.FamilyStompCallback() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onFamilyRequest(String accid, String username, String nickname) {
                request[0] = accid;
                request[1] = username;
                request[2] = nickname;
                // The answer is sent from inside the callback, so the blind side receives it only
                // if the request fields were delivered.
                family.sendHelpAnswer(username);
            }

            @Override
            public void onDisconnect() {
            }
        });
        TestSupport.waitFor(() -> servers.broker.isSubscribed(HELPER, "/user/queue/family/request"));
        blind.askForHelp("FAMILY");
        TestSupport.waitFor(() -> !blind.answers.isEmpty());
        assertEquals(BLIND, request[1]);
        assertEquals("王奶奶", request[2]);
        // The answer carries the nickname given to start, which is how the blind side learns who
        // answered.
        assertTrue(blind.answers.get(0).contains("阿华"));
        family.destroy();
    }
}
