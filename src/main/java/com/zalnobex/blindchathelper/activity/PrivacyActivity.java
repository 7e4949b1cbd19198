/*
 * Shows a fixed privacy screen with the shared title bar: a visible title and back button, and the
 * settings button hidden. start is how other screens open it, and the back button only finishes
 * the activity.
 */
package com.zalnobex.blindchathelper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;

public class PrivacyActivity extends AppCompatActivity {

    private TextView mTvTitle;
    private Button mBtnTitleBack;
    private ImageButton mBtnTitleSetting;


    public static void start(Context context) {
        Intent starter = new Intent(context, PrivacyActivity.class);
        // If an instance is already in the task, CLEAR_TOP removes the screens above it and
        // SINGLE_TOP reuses it, so no second copy is stacked.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initView();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title_text);
        mTvTitle.setText(getString(R.string.setting_privacy));
        mTvTitle.setVisibility(View.VISIBLE);
        mBtnTitleBack = findViewById(R.id.btn_title_back);
        mBtnTitleSetting = findViewById(R.id.btn_title_setting);
        mBtnTitleBack.setText("");
        mBtnTitleBack.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the title bar, so the title stays
        // where the layout places it.
        mBtnTitleSetting.setVisibility(View.INVISIBLE);

        mBtnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
