/*
 * Tests AvChatActivity together with AVChatProfile's singleton state and the NIM and AMap classes
 * the build links against. The setup logs in as the helper account and registers the test on the
 * default EventBus to record ChatStateEvent states. waitingScreen marks the profile as waiting and
 * opens the chat screen. blindCalls then has the blind account call the helper through
 * AVChatManager.call2 and collects every event the caller's callback hears. The assertions read
 * the profile flags, the screen's views, the manager's audio and video state, and the map's
 * markers and camera.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.zalnobex.blindchathelper.activity.AvChatActivity;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.AVChatProfile;
import com.zalnobex.blindchathelper.utils.event.EventBusHelper;
import com.zalnobex.blindchathelper.utils.event.type.ChatStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoChatTest extends AppTest {

    /**
     * The helper logs in with this account, and call2 calls this account, so the call reaches the
     * logged-in side.
     */
    private static final String HELPER_ACCID = "acc-helper";
    /**
     * Every event delivered to the caller's callback is kept in arrival order: tests read index 0
     * for the answer and the last entry for the hang-up.
     */
    private final List<AVChatCommonEvent> callerHeard = new CopyOnWriteArrayList<>();
    private final List<Integer> chatStates = new CopyOnWriteArrayList<>();

    @Before
    public void loggedInToNim() {
        // Idling after login lets any login handling the SDK posted to the main looper finish
        // before a screen opens.
        NIMClient.getService(AuthService.class).login(new LoginInfo(HELPER_ACCID, "token"));
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onChatState(ChatStateEvent event) {
        chatStates.add(event.getChatState());
    }

    /** The helper has answered a request: the chat screen opens waiting for the blind's call. */
    private AvChatActivity waitingScreen() {
        // The flag is set before the activity is built so that the screen starts out waiting. The
        // busy-call test leaves it unset to take the other path.
        AVChatProfile.getInstance().setWaitingAvChat(true);
        return Robolectric.buildActivity(AvChatActivity.class).setup().get();
    }

    private AVChatData blindCalls() {
        // "acc-blind" is the caller and HELPER_ACCID the callee. The idle lets the incoming-call
        // handling and the answer sent back to the caller run before the method returns.
        AVChatData call = AVChatManager.getInstance().call2(HELPER_ACCID, AVChatType.VIDEO, "acc-blind", "help",
                callerHeard::add);
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    @Test
    public void theBlindsCallIsAcceptedAndShownAndTheLocationMovesTheMarker() {
        AvChatActivity screen = waitingScreen();
        AVChatData call = blindCalls();
        // ACCEPTED as the first event shows the waiting screen answered the call on its own, with
        // no button pressed.
        assertEquals(AVChatCommonEvent.ACCEPTED, callerHeard.get(0).getType());
        assertTrue(AVChatProfile.getInstance().isAVChatting());
        LinearLayout preview = screen.findViewById(R.id.large_size_preview);
        // One child in the large preview is the remote video view added on answering.
        assertEquals(1, preview.getChildCount());
        assertNotNull(AVChatManager.getInstance().getRemoteVideoRender("acc-blind"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.avchat_video_layout).getVisibility());

        EventBusHelper.postBlindLocationEvent(39.9, 116.4, 45, "13700000003");
        MapView map = screen.findViewById(R.id.mapview);
        Marker marker = map.getMap().getMapScreenMarkers().get(0);
        assertEquals(39.9, marker.getPosition().latitude, 1e-9);
        assertEquals(45f, marker.getRotateAngle(), 0);
        // A second location with new values must move the one marker rather than add a second: the
        // size stays 1 and the camera target follows to longitude 116.3.
        EventBusHelper.postBlindLocationEvent(39.8, 116.3, 90, "13700000003");
        assertEquals(1, map.getMap().getMapScreenMarkers().size());
        assertEquals(116.3, map.getMap().getCameraPosition().target.longitude, 1e-9);
        // The profile holds the data of the same call that call2 returned.
        assertEquals(call.getChatId(), AVChatProfile.getInstance().getAVChatData().getChatId());
    }

    @Test
    public void hangingUpEndsTheChatOnBothSides() {
        AvChatActivity screen = waitingScreen();
        blindCalls();
        screen.findViewById(R.id.btn_avchat_hangup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 holds ACCEPTED, so the hang-up is read from the end of the list.
        assertEquals(AVChatCommonEvent.HANG_UP, callerHeard.get(callerHeard.size() - 1).getType());
        assertEnded(screen);
    }

    @Test
    public void thePeerHangingUpEndsTheChat() {
        AvChatActivity screen = waitingScreen();
        AVChatData call = blindCalls();
        // The blind side ends the call by the chat id call2 returned.
        AVChatManager.getInstance().peerHangUp(call.getChatId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEnded(screen);
    }

    @Test
    public void noCallWithinTheWaitingTimeEndsTheChat() {
        AvChatActivity screen = waitingScreen();
        // Advancing exactly WAITING_TIMEOUT milliseconds with no call lets the screen's timeout
        // task run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AvChatActivity.WAITING_TIMEOUT));
        assertEnded(screen);
    }

    /**
     * An ended chat means the activity is finishing, both profile flags are cleared, and 0 is the
     * first chat state posted on the bus.
     */
    private void assertEnded(AvChatActivity screen) {
        assertTrue(screen.isFinishing());
        assertFalse(AVChatProfile.getInstance().isAVChatting());
        assertFalse(AVChatProfile.getInstance().isWaitingAvChat());
        assertEquals(Integer.valueOf(0), chatStates.get(0));
    }

    @Test
    public void theButtonsMuteSwitchTheSpeakerAndCloseTheCamera() {
        AvChatActivity screen = waitingScreen();
        blindCalls();
        // Each button is clicked once; after that the mic is muted, the speaker is off and the
        // local video is muted.
        screen.findViewById(R.id.btn_avchat_mute).performClick();
        screen.findViewById(R.id.btn_avchat_speaker).performClick();
        screen.findViewById(R.id.btn_avchat_camera).performClick();
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted());
        assertFalse(AVChatManager.getInstance().speakerEnabled());
        assertTrue(AVChatManager.getInstance().isLocalVideoMuted());
    }

    @Test
    public void theMapButtonsResizeAndHideTheMap() {
        AvChatActivity screen = waitingScreen();
        blindCalls();
        View mapBox = screen.findViewById(R.id.layout_map);
        screen.findViewById(R.id.btn_map_zoom_in).performClick();
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so zooming in makes the map box fill its
        // parent's width.
        assertEquals(-1, mapBox.getLayoutParams().width);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_map_zoom_out).getVisibility());
        screen.findViewById(R.id.btn_map_zoom_out).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_map_zoom_out).getVisibility());
        screen.findViewById(R.id.btn_map_hide).performClick();
        assertEquals(View.INVISIBLE, mapBox.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_map_show).getVisibility());
    }

    @Test
    public void aCallWhileNoChatIsAwaitedGetsTheBusyCommandAndOpensNothing() {
        // With no waiting flag set, the helper answers with a CONTROL event carrying command 9. No
        // chat starts and the application records no started activity.
        blindCalls();
        assertEquals(AVChatCommonEvent.CONTROL, callerHeard.get(0).getType());
        assertEquals(9, callerHeard.get(0).getCommand());
        assertFalse(AVChatProfile.getInstance().isAVChatting());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aNimBroadcastMessageShowsAsAToast() {
        // Idling lets the broadcast's handler post its toast; the toast must show the broadcast
        // text unchanged.
        NIMClient.broadcast("系统维护通知");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("系统维护通知", ShadowToast.getTextOfLatestToast());
    }
}
