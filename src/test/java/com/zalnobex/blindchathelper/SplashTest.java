/*
 * Drives WelcomeActivity under Robolectric and checks where its delayed route leads. Each test
 * advances the main looper's clock so that tasks the splash posted get run, then reads the next
 * started activity from the shadow. With no saved user the route opens UserManageActivity and
 * carries a user_category extra. Stopping the splash holds its route back until the splash is
 * restarted. A saved username, token and auto-login flag send the route to BchMainActivity
 * instead.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;

import com.zalnobex.blindchathelper.activity.BchMainActivity;
import com.zalnobex.blindchathelper.activity.UserManageActivity;
import com.zalnobex.blindchathelper.activity.WelcomeActivity;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withoutSavedUserTheSplashOpensTheLoginScreen() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The main looper is paused under Robolectric, so without this clock advance the delayed
        // route would not have run yet and the next started activity would be null.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UserManageActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check instead of passing.
        assertEquals(6, next.getIntExtra("user_category", 0));
    }

    @Test
    public void leavingTheSplashDropsItsRouteAndComingBackOpensTheNextScreenOnce() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The splash stops one second in and then sits for two more seconds, three in all. The
        // null check below shows that the route did not fire while the splash was stopped.
        controller.pause().stop();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(Shadows.shadowOf(controller.get()).getNextStartedActivity());
        // After the restart, three more seconds let the route run. getNextStartedActivity removes
        // the intent it returns, so the second call returning null shows only one start was
        // queued, not one from before the stop and one after.
        controller.restart().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(UserManageActivity.class.getName(),
                Shadows.shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(Shadows.shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aSavedAutoLoginUserGoesToTheMainScreen() {
        // The preferences are written before the activity is built, so the splash can read them
        // when it decides its route.
        UserInfoSharedPrefrences.saveUsername(RuntimeEnvironment.getApplication(), "13900000002");
        UserInfoSharedPrefrences.saveToken(RuntimeEnvironment.getApplication(), "token");
        UserInfoSharedPrefrences.saveAutoLogin(RuntimeEnvironment.getApplication(), true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BchMainActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
