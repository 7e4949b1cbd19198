/*
 * main runs the nested Run class through JUnitCore so that Robolectric's runner supplies the
 * Android environment, prints each failure's trace, and exits with 0 on success and 1 otherwise.
 * Run.start starts the stub servers and resolves the launcher activity from the manifest. It then
 * walks a chain of screens: it builds each one from the intent that started it, prints its visible
 * text, and polls for the next started activity. Services are stopped and the servers shut down in
 * a finally block, so they end even when a screen throws.
 */
package com.zalnobex.blindchathelper.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalnobex.blindchathelper.Host;

import java.time.Duration;

import stubserver.StubServers;

/**
 * The app's start on its host here, Robolectric (not a test: surefire runs only *Test classes).
 * It starts the stub servers, launches the manifest's launcher activity with its Application,
 * creates the services and launches the activities that the app starts, as a device would, and
 * prints what each screen shows. Run it with the README's start command.
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void start() throws Exception {
            StubServers servers = new StubServers();
            try {
                Application app = RuntimeEnvironment.getApplication();
                Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(app.getPackageName());
                // The first matching activity is taken; an empty match list throws here and the
                // run fails.
                ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
                // Setting the component makes the loop below able to read the class name from
                // every intent it builds from, the launcher included.
                launcher.setClassName(app, info.activityInfo.name);
                Intent next = launcher;
                // Five screens at most, so a chain of screens that keeps starting new ones still
                // ends.
                for (int screens = 0; next != null && screens < 5; screens++) {
                    Activity activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    show(activity);
                    next = null;
                    // Up to 5000 ms in 100 ms steps, that is 50 polls, ending at the first started
                    // activity found.
                    for (long waited = 0; next == null && waited < 5000; waited += 100) {
                        // Called on every step, so services the app asked for during the last step
                        // get created before the clock moves on.
                        Host.startServices(app);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        // Reads and removes the next intent started through the application,
                        // whichever context started it.
                        next = shadowOf(app).getNextStartedActivity();
                    }
                }
            } finally {
                Host.stopServices(RuntimeEnvironment.getApplication());
                servers.stop();
            }
        }

        private static void show(Activity activity) {
            System.out.println("== screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // Both INVISIBLE and GONE views return here, and their children are skipped with them.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // The text is shown when there is any, otherwise the hint in parentheses; an empty
                // field with hint "phone" prints "(phone)", and with neither nothing is printed.
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text.getHint() == null ? "" : "(" + text.getHint() + ")";
                if (!shown.isEmpty()) {
                    System.out.println("   [" + view.getClass().getSimpleName() + "] " + shown);
                }
            }
            // Children are visited depth-first in child order, so the output follows the layout's
            // order.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
