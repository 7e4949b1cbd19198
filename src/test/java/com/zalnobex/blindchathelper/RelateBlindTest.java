/*
 * Covers the screen where a helper manages their related blind users. loggedIn registers a
 * category-2 helper on the app server and fills the cache with a travel token and one relation.
 * The first test adds a relation with a code sent by the gateway, edits and deletes rows, and
 * uploads the list. It then checks the server's stored relations, the cache and the preferences.
 * Other tests check that an unchanged list is not sent, that a failed upload leaves the cache
 * alone, that edits survive view recycling in both list adapters, and that the row buttons open
 * the location and track screens.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalnobex.blindchathelper.activity.BlindLocationActivity;
import com.zalnobex.blindchathelper.activity.RelateBlindActivity;
import com.zalnobex.blindchathelper.activity.TrackTimeActivity;
import com.zalnobex.blindchathelper.model.adapter.RelateBlindAddAdapter;
import com.zalnobex.blindchathelper.model.adapter.RelateBlindManageAdapter;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

public class RelateBlindTest extends AppTest {

    /**
     * The helper's phone number, which is also set as the cached username.
     */
    private static final String HELPER = "13900000002";
    private AppServer.User helper;

    @Before
    public void loggedIn() {
        helper = TestSupport.addUser(servers, HELPER, 2, "helper-pass", "阿华");
        // The same travel token is on the server user and in the cache. The upload test with a
        // different cached token shows the upload then fails.
        helper.ttTravelToken = "tt-helper";
        BchCache.getUserInfoBean().setUsername(HELPER);
        BchCache.getUserInfoBean().setTtTravelToken("tt-helper");
        List<RelateBlindBean> relations = new ArrayList<>();
        // The starting list is one relation, which appears as row 0 on the screen.
        relations.add(new RelateBlindBean("13700000003", "奶奶"));
        BchCache.getUserInfoBean().setRelationBlinds(relations);
    }

    private RelateBlindActivity screen() {
        RelateBlindActivity screen = Robolectric.buildActivity(RelateBlindActivity.class).setup().get();
        // Row views are built here, so tests can reach them through getChildAt.
        rows(screen);
        return screen;
    }

    private static ListView rows(RelateBlindActivity screen) {
        ListView list = screen.findViewById(R.id.lv_related_blind);
        // populateItems makes the list create a child view for each adapter item, with no real
        // layout pass.
        shadowOf(list).populateItems();
        return list;
    }

    private static void confirm() {
        // Clicks submit on the most recently shown dialog. Idling the main looper then runs
        // whatever that click posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditDeleteAndUploadTheContacts() {
        RelateBlindActivity screen = screen();
        screen.findViewById(R.id.btn_blind_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_add_blind_username)).setText("13700000004");
        ((EditText) add.findViewById(R.id.et_add_blind_remark)).setText("爷爷");
        add.findViewById(R.id.btn_add_blind_get_vcode).performClick();
        // A second dialog reports that the code was sent, while the add dialog is still reached
        // through add.
        TestSupport.waitFor(() -> "验证码已发送".equals(TestSupport.dialogText(R.id.tv_dialog_content)));
        ((EditText) add.findViewById(R.id.et_add_blind_vcode)).setText(servers.gateway.lastCode("13700000004"));
        add.findViewById(R.id.btn_dialog_submit).performClick();
        ListView list = rows(screen);
        // The new relation is added after the existing one.
        assertEquals(2, list.getChildCount());

        ((EditText) list.getChildAt(0).findViewById(R.id.et_blind_remark)).setText("外婆");
        screen.findViewById(R.id.btn_blind_upload).performClick();
        // The confirmation names only the first user in the list.
        assertEquals("将关联用户13700000003等用户，是否上传？", TestSupport.dialogText(R.id.tv_dialog_content));
        confirm();
        // Waits until the relation list has been written to preferences.
        TestSupport.waitFor(() -> UserInfoSharedPrefrences.getRelateBlind(app) != null);
        assertEquals(2, helper.relations.size());
        assertEquals("外婆", helper.relations.get(0).getString("remark"));
        // The cache now holds the uploaded list, with the added user second.
        assertEquals("13700000004", BchCache.getUserInfoBean().getRelationBlinds().get(1).getUsername());
        assertTrue(UserInfoSharedPrefrences.getRelateBlind(app).contains("13700000004"));

        // Deleting row 1 asks first, and the row is removed only after confirm.
        list.getChildAt(1).findViewById(R.id.btn_blind_del).performClick();
        assertEquals("删除亲友", TestSupport.dialogText(R.id.tv_dialog_title));
        confirm();
        assertEquals(1, rows(screen).getChildCount());
        screen.findViewById(R.id.btn_blind_upload).performClick();
        confirm();
        // The second upload leaves the server with the single remaining relation.
        TestSupport.waitFor(() -> helper.relations.size() == 1);
    }

    @Test
    public void nothingChangedIsNotUploadedAndBackingOutOfChangesAsksFirst() {
        RelateBlindActivity screen = screen();
        screen.findViewById(R.id.btn_blind_upload).performClick();
        // With nothing changed, no upload is made and only a toast is shown.
        assertEquals("关联亲友信息未变更", ShadowToast.getTextOfLatestToast());

        ((EditText) rows(screen).getChildAt(0).findViewById(R.id.et_blind_remark)).setText("外婆");
        screen.findViewById(R.id.btn_title_back).performClick();
        // Backing out with an unsaved edit asks before leaving. Confirming discards the edit and
        // finishes the screen.
        assertEquals("要放弃保存吗?", TestSupport.dialogText(R.id.tv_dialog_title));
        confirm();
        assertTrue(screen.isFinishing());
        // The discarded edit never reaches the server.
        assertTrue(helper.relations.isEmpty());
    }

    @Test
    public void theCacheTakesOnlyAnUploadedListKeepsItAfterTheScreenAndTheResultTellsOfIt() {
        ActivityController<RelateBlindActivity> controller = Robolectric.buildActivity(RelateBlindActivity.class).setup();
        RelateBlindActivity screen = controller.get();
        ((EditText) rows(screen).getChildAt(0).findViewById(R.id.et_blind_remark)).setText("外婆");
        // A cached token that no longer matches the server user's token makes the upload fail.
        BchCache.getUserInfoBean().setTtTravelToken("expired");
        screen.findViewById(R.id.btn_blind_upload).performClick();
        confirm();
        TestSupport.waitFor(() -> "关联亲友保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed upload leaves the cached remark unchanged.
        assertEquals("奶奶", BchCache.getUserInfoBean().getRelationBlinds().get(0).getRemark());

        BchCache.getUserInfoBean().setTtTravelToken("tt-helper");
        screen.findViewById(R.id.btn_blind_upload).performClick();
        confirm();
        TestSupport.waitFor(() -> "关联亲友保存成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) rows(screen).getChildAt(0).findViewById(R.id.et_blind_remark)).setText("姥姥");
        screen.findViewById(R.id.btn_title_back).performClick();
        confirm();
        // After a successful upload, backing out reports it to the caller through the result code
        // and the upload_blind extra.
        assertEquals(RelateBlindActivity.ACITIVITY_RESULT_UPDATE_BLIND, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("upload_blind", false));
        // The full teardown shows that the cache outlives the screen.
        controller.pause().stop().destroy();
        // The cache holds the uploaded remark, not the discarded one.
        assertEquals("外婆", BchCache.getUserInfoBean().getRelationBlinds().get(0).getRemark());
    }

    /** Lays the list out 300 pixels high, so that only its first rows have views. */
    private static void layoutShort(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
    }

    private static List<RelateBlindBean> fifteenRelations() {
        List<RelateBlindBean> relations = new ArrayList<>();
        for (int i = 10; i < 25; i++) {
            // Eleven-digit numbers 13700000010 to 13700000024, with remarks 亲友10 to 亲友24.
            relations.add(new RelateBlindBean("137000000" + i, "亲友" + i));
        }
        return relations;
    }

    @Test
    public void rowsScrolledAwayKeepTheirEditsAndAreUploaded() {
        BchCache.getUserInfoBean().setRelationBlinds(fifteenRelations());
        RelateBlindActivity screen = Robolectric.buildActivity(RelateBlindActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_related_blind);
        layoutShort(list);
        // Fewer than 15 rows get views, so the later rows exist only in the adapter's data.
        assertTrue(list.getChildCount() < 15);
        ((EditText) list.getChildAt(0).findViewById(R.id.et_blind_remark)).setText("外婆");
        // Scrolling to the end and back recycles row 0's view, so the edit can come back only from
        // the adapter's data.
        list.setSelection(14);
        layoutShort(list);
        list.setSelection(0);
        layoutShort(list);
        assertEquals("外婆", ((EditText) list.getChildAt(0).findViewById(R.id.et_blind_remark)).getText().toString());

        screen.findViewById(R.id.btn_blind_upload).performClick();
        confirm();
        // All 15 relations are sent, including rows that have no view when upload is pressed.
        TestSupport.waitFor(() -> helper.relations.size() == 15);
        assertEquals("外婆", helper.relations.get(0).getString("remark"));
        assertEquals("亲友24", helper.relations.get(14).getString("remark"));
    }

    @Test
    public void theAddAndManageAdaptersKeepWhatIsTypedInEveryRow() {
        RelateBlindActivity screen = screen();
        ListView list = new ListView(screen);
        RelateBlindAddAdapter add = new RelateBlindAddAdapter(screen);
        list.setAdapter(add);
        for (int i = 0; i < 15; i++) {
            // Fifteen empty rows, more than fit in the 300-pixel layout.
            add.addNullUser();
        }
        layoutShort(list);
        // The object tagged on row 0's delete button, kept to check after the rebind.
        Object watcher = list.getChildAt(0).findViewById(R.id.btn_blind_del).getTag(R.id.key_blind_btn_3);
        ((EditText) list.getChildAt(0).findViewById(R.id.et_blind_user)).setText("13700000010");
        ((EditText) list.getChildAt(1).findViewById(R.id.et_blind_user)).setText("13700000011");
        // Deleting row 0 moves row 1's number up.
        list.getChildAt(0).findViewById(R.id.btn_blind_del).performClick();
        layoutShort(list);
        // Numbers are shown split 3-4-4 with dashes, and row 1 is now empty.
        assertEquals("137-0000-0011", ((EditText) list.getChildAt(0).findViewById(R.id.et_blind_user)).getText().toString());
        assertEquals("", ((EditText) list.getChildAt(1).findViewById(R.id.et_blind_user)).getText().toString());
        // Row 0's delete button carries the same tagged object after the rebind.
        assertEquals(watcher, list.getChildAt(0).findViewById(R.id.btn_blind_del).getTag(R.id.key_blind_btn_3));
        List<String> typed = add.getAllUser(list);
        // All 14 remaining rows are returned, empty ones included, and the numbers come back
        // without dashes.
        assertEquals(14, typed.size());
        assertEquals("13700000011", typed.get(0));

        RelateBlindManageAdapter manage = new RelateBlindManageAdapter(screen);
        manage.setUsers(fifteenRelations());
        list.setAdapter(manage);
        layoutShort(list);
        watcher = list.getChildAt(0).findViewById(R.id.btn_blind_del).getTag(R.id.key_blind_btn_3);
        ((EditText) list.getChildAt(0).findViewById(R.id.et_blind_user)).setText("13700000099");
        ((EditText) list.getChildAt(0).findViewById(R.id.et_blind_remark)).setText("外婆");
        // Adding a row must not lose what was typed into row 0.
        manage.addNullUser();
        layoutShort(list);
        assertEquals("137-0000-0099", ((EditText) list.getChildAt(0).findViewById(R.id.et_blind_user)).getText().toString());
        assertEquals("外婆", ((EditText) list.getChildAt(0).findViewById(R.id.et_blind_remark)).getText().toString());
        assertEquals(watcher, list.getChildAt(0).findViewById(R.id.btn_blind_del).getTag(R.id.key_blind_btn_3));
        List<RelateBlindBean> managed = manage.getAllUser(list);
        // The 15 relations plus the added empty row. Index 14 comes from the adapter's data
        // although that row has no view.
        assertEquals(16, managed.size());
        assertEquals("13700000099", managed.get(0).getUsername());
        assertEquals("亲友24", managed.get(14).getRemark());
    }

    @Test
    public void theLocateAndTrackButtonsOpenTheirScreens() {
        RelateBlindActivity screen = screen();
        ListView list = rows(screen);
        // Row 0's locate button starts the location screen for that row's user, and its track
        // button starts the track time screen for the same user.
        list.getChildAt(0).findViewById(R.id.btn_blind_locate).performClick();
        Intent locate = shadowOf(screen).getNextStartedActivity();
        assertEquals(BlindLocationActivity.class.getName(), locate.getComponent().getClassName());
        assertEquals("13700000003", locate.getStringExtra("username"));
        list.getChildAt(0).findViewById(R.id.btn_blind_track).performClick();
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrackTimeActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("13700000003", track.getStringExtra("username"));
    }
}
