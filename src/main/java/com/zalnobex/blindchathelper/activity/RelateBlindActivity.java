/*
 * Lets the user edit the relatives linked to their account and upload the list to the server. The
 * list starts as clones of the cached user's relations and the adapter holds the edits. Back and
 * upload both compare the adapter's entries with that baseline by position, username and remark.
 * One TipsAndChoiceDialog serves deleting, discarding and uploading, and mDialogType chooses what
 * a yes does. A successful upload updates the cache and shared preferences and makes doFinish
 * report upload_blind as true to the caller.
 */
package com.zalnobex.blindchathelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.dialog.AddRelateBlindDialog;
import com.zalnobex.blindchathelper.dialog.TipsAndChoiceDialog;
import com.zalnobex.blindchathelper.model.adapter.RelateBlindAdapter;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.bchserver.http.BchServerHttpCallback;
import com.zalnobex.blindchathelper.module.bchserver.http.BchServerHttpUtils;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;
import com.zalnobex.common.utils.format.StringFormatUtils;
import com.zalnobex.common.utils.log.LogUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RelateBlindActivity extends AppCompatActivity {
    public static final int ACITIVITY_REQUEST_CODE = 101;
    /**
     * doFinish sets this result code whether or not anything was uploaded; the upload_blind extra
     * tells the two cases apart.
     */
    public static final int ACITIVITY_RESULT_UPDATE_BLIND = 123;

    private TextView mTvTitle;
    private Button mBtnTitleBack;
    private ImageButton mBtnBlindAdd;
    private Button mBtnUpload;
    private ListView mListViewManage;
    private RelateBlindAdapter mRelateBlindAdapter;
    private AddRelateBlindDialog mAddRelateBlindDialog;

    /**
     * Baseline that edits are compared against: clones of the cached relations at start, replaced
     * by a copy of the uploaded list after a successful upload.
     */
    private List<RelateBlindBean> mRelateBlindBeans = new ArrayList<>();
    /**
     * Entries picked by the last upload click, only those with phone-number usernames; rebuilt on
     * every click and sent once the dialog is confirmed.
     */
    private List<RelateBlindBean> mUploadBlinds = null;
    /**
     * Set by a successful upload and not reset afterwards, so doFinish reports it for the rest of
     * this visit.
     */
    private boolean isUploadBlind = false;

    /**
     * Handle for the upload in flight, kept so that a new upload or onDestroy can dispose of it.
     */
    private Disposable mUploadDisposable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relate_blind_new);
        // Must run before initView, which hands mRelateBlindBeans to the adapter.
        initRelateBlind();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes of any upload still in flight before the references below are dropped.
        resetDisposable();

        if (mRelateBlindBeans != null) {
            mRelateBlindBeans.clear();
            mRelateBlindBeans = null;
        }

        mTvTitle = null;
        mBtnTitleBack = null;
        mBtnBlindAdd = null;
        mBtnUpload = null;

        mRelateBlindAdapter = null;
        mTipsAndChoiceDialog = null;

        if (mAddRelateBlindDialog != null) {
            mAddRelateBlindDialog.destroy();
            mAddRelateBlindDialog = null;
        }
    }

    private void initRelateBlind() {
        // Stores a clone of each cached bean rather than the bean itself; an empty cached list
        // gives an empty screen.
        List<RelateBlindBean> relateBlinds = BchCache.getUserInfoBean().getRelationBlinds();
        LogUtils.d("initRelateBlind :" + relateBlinds.size());
        for (RelateBlindBean bean : relateBlinds) {
            LogUtils.d("relateBlindBeans :" + bean);
            mRelateBlindBeans.add(bean.clone());
        }

    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title_text);
        mTvTitle.setText(getString(R.string.main_relate_family));
        mTvTitle.setVisibility(View.VISIBLE);

        mBtnTitleBack = findViewById(R.id.btn_title_back);
        mBtnTitleBack.setText("");
        mBtnTitleBack.setVisibility(View.VISIBLE);
        // The title back button goes through onBackBtnClick, which checks for unsaved edits before
        // leaving.
        mBtnTitleBack.setOnClickListener(mOnKeyListener);

        mListViewManage = findViewById(R.id.lv_related_blind);

        mBtnBlindAdd = findViewById(R.id.btn_blind_add);
        mBtnUpload = findViewById(R.id.btn_blind_upload);
        mBtnBlindAdd.setOnClickListener(mOnKeyListener);
        mBtnUpload.setOnClickListener(mOnKeyListener);

        // The adapter reports delete, locate and track taps through mRelateBlindBtnClickCallback;
        // each tapped view carries its row position under key_blind_btn_1.
        mRelateBlindAdapter = new RelateBlindAdapter(this, mRelateBlindBtnClickCallback);
        mRelateBlindAdapter.setUsers(mRelateBlindBeans);
        mListViewManage.setAdapter(mRelateBlindAdapter);

        // One dialog is shared; every caller sets mDialogType before show, so mDialogCallback
        // knows which action a yes confirms.
        mTipsAndChoiceDialog = new TipsAndChoiceDialog(this);
        mTipsAndChoiceDialog.setOnCallback(mDialogCallback);

        mAddRelateBlindDialog = new AddRelateBlindDialog(this);
        mAddRelateBlindDialog.setTitle("关联亲友");
        mAddRelateBlindDialog.setOnCallback(mArbDialogCallback);
    }

    private void doFinish() {
        Intent intent = new Intent();
        // True only if an upload succeeded while this screen was open; the caller reads it under
        // upload_blind.
        intent.putExtra("upload_blind", isUploadBlind);
        setResult(ACITIVITY_RESULT_UPDATE_BLIND, intent);
        finish();
    }

    private RelateBlindAdapter.Callback mRelateBlindBtnClickCallback = new RelateBlindAdapter.Callback() {
        @Override
        public void onDeleteBtnClick(View view) {
            LogUtils.d("blind click:" + view.getTag(R.id.key_blind_btn_1));
            // The view is kept so that the row position is read from its tag only once the
            // deletion is confirmed.
            mDeleteView = view;
            mTipsAndChoiceDialog.setTitle(getString(R.string.relate_delete_query));
            mTipsAndChoiceDialog.setContent(getString(R.string.relate_delete_tips));
            mDialogType = DIALOG_TYPE_DELETE;
            mTipsAndChoiceDialog.show();
        }

        @Override
        public void onLocateBtnClick(View view) {
            // The position comes from the tag the adapter puts on the button under
            // key_blind_btn_1.
            int position = (int) view.getTag(R.id.key_blind_btn_1);
            startBlindLocation(position);
        }

        @Override
        public void onTrackBtnClick(View view) {
            int position = (int) view.getTag(R.id.key_blind_btn_1);
            startBlindTrack(position);
        }
    };

    private void startBlindLocation(int position) {
        RelateBlindBean userBean = mRelateBlindAdapter.getUser(position);
        // A null bean for the position stops here without starting any screen.
        if (userBean == null) {
            return;
        }

        Intent intent = new Intent(this, BlindLocationActivity.class);
        // The location screen receives only the relative's username, under the username key; the
        // track screen below gets it the same way.
        intent.putExtra("username", userBean.getUsername());
        startActivity(intent);
    }

    private void startBlindTrack(int position) {
        RelateBlindBean userBean = mRelateBlindAdapter.getUser(position);
        if (userBean == null) {
            return;
        }

        Intent intent = new Intent(this, TrackTimeActivity.class);
        intent.putExtra("username", userBean.getUsername());
        startActivity(intent);
    }

    private void onBackBtnClick() {
        // Starts as modified, so lists of different lengths skip the loop and count as changed.
        boolean isModified = true;
        List<RelateBlindBean> updateBeans = mRelateBlindAdapter.getAllUser(mListViewManage);
        if (updateBeans.size() == mRelateBlindBeans.size()) {
            isModified = false;
            for (int i = 0; i < updateBeans.size(); i++) {
                // Compares by position: a baseline of A,B against edits of B,A counts as modified
                // even though the same people are linked.
                if (!updateBeans.get(i).getUsername().equals(mRelateBlindBeans.get(i).getUsername())
                        || !updateBeans.get(i).getRemark().equals(mRelateBlindBeans.get(i).getRemark())) {
                    isModified = true;
                    break;
                }
            }
        }

        if (isModified) {

            // Asks whether to drop the unsaved changes; a yes runs doFinish through the
            // DIALOG_TYPE_FINISH branch, and a no stays on the screen.
            mTipsAndChoiceDialog.setTitle("要放弃保存吗?");
            mTipsAndChoiceDialog.setContent("关联亲友的内容已更新");
            mDialogType = DIALOG_TYPE_FINISH;
            mTipsAndChoiceDialog.show();
        } else {
            doFinish();
        }
    }

    private void onBlindAddBtnClick() {
        mAddRelateBlindDialog.show();
    }

    @SuppressLint("StringFormatInvalid")
    private void onBlindUploadBtnClick() {
        // Takes the adapter's current entries, read with the list view passed in.
        List<RelateBlindBean> updateBeans = mRelateBlindAdapter.getAllUser(mListViewManage);
        boolean isModified = true;
        mUploadBlinds = new ArrayList<>();
        LogUtils.d("Size:" + mRelateBlindBeans.size());
        if (updateBeans != null && updateBeans.size() > 0) {
            for (int i = 0; i < updateBeans.size(); i++) {
                // Only entries whose username passes isPhoneNumber are kept; the others are left
                // out of both the upload and the comparison below.
                if (StringFormatUtils.isPhoneNumber(updateBeans.get(i).getUsername())) {
                    mUploadBlinds.add(updateBeans.get(i));
                }
            }
        }

        // Example: rows A, B and an invalid C against a baseline of A, B with the same remarks
        // give two matching upload entries, so only the unchanged toast appears.
        if (mUploadBlinds.size() == mRelateBlindBeans.size()) {
            isModified = false;
            for (int i = 0; i < mUploadBlinds.size(); i++) {
                if (!mUploadBlinds.get(i).getUsername().equals(mRelateBlindBeans.get(i).getUsername())
                        || !mUploadBlinds.get(i).getRemark().equals(mRelateBlindBeans.get(i).getRemark())) {
                    isModified = true;
                    break;
                }
            }
        }

        if (isModified) {
            String tempTips = getString(R.string.relate_add_tips);
            mTipsAndChoiceDialog.setTitle(getString(R.string.relate_add_query));
            if (mUploadBlinds.size() > 1) {
                // With more than one entry, the format gets the first username plus a suffix; with
                // exactly one, it gets an empty suffix.
                mTipsAndChoiceDialog.setContent(String.format(tempTips, mUploadBlinds.get(0).getUsername(), "等用户"));
            } else if (mUploadBlinds.size() == 1) {
                mTipsAndChoiceDialog.setContent(String.format(tempTips, mUploadBlinds.get(0).getUsername(), ""));
            } else {
                // An empty upload list still goes through the dialog, so confirming uploads an
                // empty list and unlinks everyone.
                mTipsAndChoiceDialog.setContent("你已取消关联所有亲友");
            }
            mDialogType = DIALOG_TYPE_UPLOAD;
            mTipsAndChoiceDialog.show();
        } else {
            Toast.makeText(getBaseContext(), "关联亲友信息未变更", Toast.LENGTH_SHORT).show();
        }

    }

    private void resetDisposable() {
        // Disposing of the previous request first means only the newest upload's handle is held.
        if (mUploadDisposable != null) {
            mUploadDisposable.dispose();
            mUploadDisposable = null;
        }
    }

    private void uploadRelationBlind() {
        // do request
        resetDisposable();
        // Sends the cached user's username and token with mUploadBlinds as built by the last
        // upload click.
        BchServerHttpUtils.doRelateBlind(BchCache.getUserInfoBean().getUsername(), mUploadBlinds, BchCache.getUserInfoBean().getTtTravelToken(), new BchServerHttpCallback() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mUploadDisposable = disposable;

                    }

                    @Override
                    public void onSuccess(Object obj) {
                        isUploadBlind = true;
                        // Makes a copy of the uploaded list the new baseline, so a later back press
                        // sees no change and onDestroy's clear leaves the cache's list alone.
                        mRelateBlindBeans = new ArrayList<>(mUploadBlinds);
                        // The cache and shared preferences both get the uploaded list, the
                        // preferences in the string form from doBeansToString.
                        BchCache.getUserInfoBean().setRelationBlinds(mUploadBlinds);
                        UserInfoSharedPrefrences.saveRelateBlind(getApplicationContext(), RelateBlindBean.doBeansToString(mUploadBlinds));

                        Toast.makeText(getBaseContext(), "关联亲友保存成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // On failure the baseline, cache and isUploadBlind stay as they were, so
                        // the edits remain unsaved.
                        Toast.makeText(getBaseContext(), "关联亲友保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private final int DIALOG_TYPE_DELETE = 0;
    private final int DIALOG_TYPE_FINISH = 1;
    private final int DIALOG_TYPE_UPLOAD = 2;
    /**
     * Defaults to deletion; every path that shows the dialog sets it first.
     */
    private int mDialogType = DIALOG_TYPE_DELETE;
    private View mDeleteView;
    private TipsAndChoiceDialog mTipsAndChoiceDialog;

    private TipsAndChoiceDialog.DialogCallback mDialogCallback = new TipsAndChoiceDialog.DialogCallback() {
        @Override
        public void onClick(boolean isYes) {
            if (isYes) {
                if (mDialogType == DIALOG_TYPE_DELETE) {
                    // Nothing is uploaded here; the removal reaches the server only through a
                    // later confirmed upload.
                    int position = (int) mDeleteView.getTag(R.id.key_blind_btn_1);
                    mRelateBlindAdapter.clearUser(position);
                } else if (mDialogType == DIALOG_TYPE_FINISH) {
                    // Still reports an upload that succeeded before the edits were dropped
                    doFinish();
                } else if (mDialogType == DIALOG_TYPE_UPLOAD) {
                    // The cache takes the new list only when the upload succeeds.
                    uploadRelationBlind();
                }
            }
        }
    };

    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches by view id for the back, add and upload buttons; any other id is ignored.
            switch (view.getId()) {
                case R.id.btn_title_back:
                    onBackBtnClick();
                    break;
                case R.id.btn_blind_add:
                    onBlindAddBtnClick();
                    break;
                case R.id.btn_blind_upload:
                    onBlindUploadBtnClick();
                    break;
                default:
                    break;
            }
        }
    };

    private AddRelateBlindDialog.DialogCallback mArbDialogCallback = new AddRelateBlindDialog.DialogCallback() {

        @Override
        public void onSubmit(String username, String remark) {
            // A submitted relative is only added to the adapter; the phone-number check and the
            // upload happen on a later upload click.
            mRelateBlindAdapter.addUser(username, remark);
        }

        // Cancelling the add dialog leaves the list unchanged.
        @Override
        public void onCance() {
        }
    };
}
