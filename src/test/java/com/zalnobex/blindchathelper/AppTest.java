/*
 * Before each test, it starts new stub servers, grants the camera, audio and storage permissions,
 * and allows overlays. After each test, it stops the app's services and the servers, clears both
 * call flags on the AVChatProfile singleton, and unregisters every subscriber still on the default
 * EventBus.
 */
package com.zalnobex.blindchathelper;

import android.Manifest;
import android.app.Application;

import com.zalnobex.blindchathelper.module.chat.nim.avchat.AVChatProfile;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import stubserver.StubServers;

/** Base of the tests that run the app: the stub servers run, and the permissions are granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServers servers;
    protected Application app;

    @Before
    public void startServers() throws Exception {
        servers = new StubServers();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes Settings.canDrawOverlays report true, so code that checks it can add floating
        // windows.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopAll() throws Exception {
        Host.stopServices(app);
        servers.stop();
        // The singleton outlives a single test, so both flags are reset here; otherwise the next
        // test would start with them still set.
        AVChatProfile.getInstance().setWaitingAvChat(false);
        AVChatProfile.getInstance().setAVChatting(false);
        // Screens left open by a test leave the bus with the next one.
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        // The keys are copied into a new list first, because unregister removes entries from that
        // same map during the loop.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
