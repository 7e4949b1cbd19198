package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;
import stubserver.StubServers;

/** Helpers that the tests share: the stub servers, waiting on the main looper, and reading dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, its clock going on 50 ms a step, until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user the server knows, as registering it would leave it. */
    public static AppServer.User addUser(StubServers servers, String phone, int category, String password,
                                         String nickname) {
        AppServer.User user = new AppServer.User();
        user.username = phone;
        user.category = category;
        user.password = password;
        user.nickname = nickname;
        user.accid = "acc" + phone;
        user.token = "token" + phone;
        user.registerTime = "2026-12-01 10:00:00";
        servers.appServer.users.put(phone + "#" + category, user);
        return user;
    }

    /** The text of a view in the latest dialog, or "" when no dialog shows. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView view = dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
