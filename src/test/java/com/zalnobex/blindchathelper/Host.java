/*
 * Runs started services in tests. startServices drains the app's queues of started and stopped
 * service intents. A service is created on its first start, every intent is passed to its start
 * command, and it is destroyed when it is stopped. RUNNING maps class names to their controllers
 * and keeps them across calls until stopServices empties it. Each change is pushed to the shadow
 * activity manager, so the app sees the current set as running services.
 */
package com.zalnobex.blindchathelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the device's part for what Robolectric only records: a started service is created (once)
 * and gets its start command, and the activity manager reports it as running.
 */
public final class Host {

    /**
     * Keyed by fully qualified class name. It is static, so its entries stay until stopServices
     * clears them.
     */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();

    private Host() {
    }

    /** Creates and starts every service that the app has asked to start, and destroys those it stopped. */
    public static void startServices(Application app) throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // An intent without an explicit component would throw here.
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = RUNNING.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
                RUNNING.put(name, controller);
                // Reported before create, so the service already appears as running while its
                // onCreate runs.
                report(app);
                controller.create();
            }
            // Every start, first or repeated, gets a command with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = RUNNING.remove(intent.getComponent().getClassName());
            if (controller != null) {
                // Reported before destroy, so the service is no longer listed while its onDestroy
                // runs.
                report(app);
                controller.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = RUNNING.get(type.getName());
        // Null when the service is not running. The cast holds because each controller is stored
        // under the name of the class it was built from.
        return controller == null ? null : (T) controller.get();
    }

    /** Destroys the running services (between tests). */
    public static void stopServices(Application app) {
        for (ServiceController<? extends Service> controller : RUNNING.values()) {
            controller.destroy();
        }
        RUNNING.clear();
        // An empty list, so the activity manager reports no services afterwards.
        report(app);
    }

    private static void report(Application app) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : RUNNING.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app, name);
            // Each entry carries this process's uid.
            info.uid = android.os.Process.myUid();
            infos.add(info);
        }
        // Replaces the whole list the shadow activity manager returns.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }
}
