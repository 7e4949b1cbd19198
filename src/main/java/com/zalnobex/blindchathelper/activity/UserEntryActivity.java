/*
 * An entry screen with three buttons. Each opens UserManageActivity with a chat type code: 4 for
 * the volunteer button, 2 for the family button and 6 for the fandv button. Clicks are ignored
 * unless the activity sits between onResume and onPause, which isTopActivity tracks. onCreate also
 * logs the screen size, density and smallest width before wiring the buttons.
 */
package com.zalnobex.blindchathelper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.common.utils.log.LogUtils;

public class UserEntryActivity extends AppCompatActivity {

    private Button mEntryVolunteer;
    private Button mEntryFamily;
    private Button mEntryVolunteerAndFamily;

    /**
     * Set to true in onResume and to false in onPause, so it is true only while this activity is
     * resumed.
     */
    private boolean isTopActivity = false;

    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Drops any click delivered after onPause, for example a tap that lands while the next
            // screen is coming to the front.
            if (!isTopActivity) return;

            switch (v.getId()) {
                case R.id.btn_entry_volunteer:
                    startUserManager(4);
                    break;
                case R.id.btn_entry_family:
                    startUserManager(2);
                    break;
                case R.id.btn_entry_fandv:
                    startUserManager(6);
                    break;
            }
        }
    };

    public static void start(Context ctx) {
        // CLEAR_TOP | SINGLE_TOP reuses an instance already on top, and clears the activities
        // above an instance lower in the stack.
        Intent intent = new Intent(ctx, UserEntryActivity.class);
        // 设置合适的启动模式
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_entry_weight);
        LogUtils.d("onCreate");
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int h = dm.heightPixels;
        int w = dm.widthPixels;
        // smallestScreenWidthDp is in dp, while the width and height above are in pixels. All
        // three are only logged.
        int sw = getResources().getConfiguration().smallestScreenWidthDp;

        LogUtils.d("屏幕分辨率:" + w + "*" + h + ",dpi:" + dm.densityDpi + ",sw:" + sw);


        initView();


    }


    @Override
    protected void onResume() {
        super.onResume();
        isTopActivity = true;
        LogUtils.d("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isTopActivity = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy");
    }

    private void initView() {

        mEntryVolunteer = findViewById(R.id.btn_entry_volunteer);
        mEntryFamily = findViewById(R.id.btn_entry_family);
        mEntryVolunteerAndFamily = findViewById(R.id.btn_entry_fandv);

        mEntryVolunteer.setOnClickListener(mOnKeyListener);
        mEntryFamily.setOnClickListener(mOnKeyListener);
        mEntryVolunteerAndFamily.setOnClickListener(mOnKeyListener);

    }

    private void startUserManager(int chatType) {
        // chatType is passed through unchanged; this screen never interprets it.
        UserManageActivity.start(this, chatType);

    }
}
