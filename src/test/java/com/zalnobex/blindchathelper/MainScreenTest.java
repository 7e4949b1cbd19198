/*
 * Checks the main screen for a logged-in user. loggedIn registers the user on the app server and
 * fills the cached UserInfoBean with a matching username, travel token, register time and service
 * counts, which the screen then shows. The test also registers itself with EventBus to catch the
 * monitor request that the switches post. The tests cover the welcome texts and stars, switch
 * state kept in preferences and sent as an event, and a refresh of the counts after a chat ends.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalnobex.blindchathelper.activity.BchMainActivity;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.setting.prefrences.NotificationSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.user.UserInfoBean;
import com.zalnobex.blindchathelper.utils.event.EventBusHelper;
import com.zalnobex.blindchathelper.utils.event.type.UserRequestMonitorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.AppServer;

public class MainScreenTest extends AppTest {

    private AppServer.User user;
    private UserRequestMonitorEvent monitor;

    /**
     * EventBus's default thread mode delivers on the posting thread, so monitor is already set
     * when performClick returns. Only the latest event is kept.
     */
    @Subscribe
    public void onMonitor(UserRequestMonitorEvent event) {
        monitor = event;
    }

    @Before
    public void loggedIn() {
        user = TestSupport.addUser(servers, "13900000002", 6, "pass-word", "阿华");
        // The same token is set on the server user and on the cached bean, so requests that carry
        // the cached token match the server.
        user.ttTravelToken = "tt-main";
        UserInfoBean bean = BchCache.getUserInfoBean();
        bean.setUsername(user.username);
        bean.setNickname("阿华");
        bean.setTtTravelToken("tt-main");
        bean.setAutoLogin(true);
        // Ten days before now, in the pattern the bean stores, which gives the 10-day welcome
        // text.
        bean.setRegisterTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000)));
        bean.setServePerson(30);
        // 6 * 3600 = 21600 seconds, shown below as 6.0 hours.
        bean.setServeTime(6 * 3600);
        EventBus.getDefault().register(this);
    }

    private static String text(BchMainActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int star(BchMainActivity screen, int id) {
        // The resource id the star's drawable was created from, which tells a lit star from an
        // unlit one.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theUserRecordShowsTheWelcomeDaysServeCountsAndStars() {
        BchMainActivity screen = Robolectric.buildActivity(BchMainActivity.class).setup().get();
        assertEquals("尊贵的阿华", text(screen, R.id.tv_welcome_name));
        assertEquals("感谢陪伴10天", text(screen, R.id.tv_welcome_tips));
        assertEquals("累计服务6.0小时，帮助30人", text(screen, R.id.tv_volunteer_tips));
        // With these counts the third star is lit and the fourth is not.
        assertEquals(R.drawable.love_blue, star(screen, R.id.iv_user_level_3));
        assertEquals(R.drawable.love_white, star(screen, R.id.iv_user_level_4));
    }

    @Test
    public void theSwitchesPersistAndTellTheServiceAndTheFamilyOneShowsTheRelateButton() {
        BchMainActivity screen = Robolectric.buildActivity(BchMainActivity.class).setup().get();
        // The relate-family row shows only after the family switch is turned on.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_relate_family).getVisibility());
        screen.findViewById(R.id.sw_family_chat).performClick();
        assertTrue(NotificationSharedPrefrences.getFamilySwState(screen));
        assertTrue(monitor.isFamilyMonitorRequest());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_relate_family).getVisibility());

        screen.findViewById(R.id.sw_volunteer_chat).performClick();
        // One click turns the volunteer switch off, so it starts out checked.
        assertFalse(NotificationSharedPrefrences.getVolunteerSwState(screen));
        assertFalse(monitor.isVolunteerMonitorRequest());
        // A newly built screen reads the stored state, so its volunteer switch is off.
        assertFalse(((Switch) Robolectric.buildActivity(BchMainActivity.class).setup().get()
                .findViewById(R.id.sw_volunteer_chat)).isChecked());
    }

    @Test
    public void theEndOfAChatFetchesTheUserInfoAndRedrawsTheCounts() {
        BchMainActivity screen = Robolectric.buildActivity(BchMainActivity.class).setup().get();
        // Changed on the server only, so the new count can reach the screen only through a fresh
        // fetch.
        user.servePerson = 31;
        // A chat state of 0 makes the screen fetch the user info again and redraw the counts.
        EventBusHelper.postChatStateEvent(0);
        TestSupport.waitFor(() -> text(screen, R.id.tv_volunteer_tips).endsWith("帮助31人"));
        assertEquals(31, BchCache.getUserInfoBean().getServePerson());
    }
}
