/*
 * Shows a fixed about screen with a title bar. The static start method launches it, onCreate
 * inflates the layout, and initView fills in the title and wires the back button to close the
 * screen.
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

public class AboutTtTravelActivity extends AppCompatActivity {
    private Button mBtnTitleBack;
    private ImageButton mBtnTitleSetting;
    private TextView mTvTitle;

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutTtTravelActivity.class);
        // With SINGLE_TOP and CLEAR_TOP together, if this screen is already in the task, the
        // activities above it are removed and the existing instance is reused instead of stacking
        // a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about_tt_travel);
        // This must run after setContentView, because before that findViewById finds no views and
        // the calls below would fail.
        initView();
    }

    private void initView() {
        this.mTvTitle = findViewById(R.id.tv_title_text);
        this.mTvTitle.setText(getString(R.string.setting_about_th));
        this.mTvTitle.setVisibility(View.VISIBLE);
        this.mBtnTitleBack = findViewById(R.id.btn_title_back);
        this.mBtnTitleSetting = findViewById(R.id.btn_title_setting);
        // Clears the label, so the back button shows no text.
        this.mBtnTitleBack.setText("");
        this.mBtnTitleBack.setVisibility(View.VISIBLE);
        // INVISIBLE, so the hidden button still keeps its space in the title bar.
        this.mBtnTitleSetting.setVisibility(View.INVISIBLE);
        this.mBtnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity returns the user to the screen underneath.
                AboutTtTravelActivity.this.finish();
            }
        });
    }
}
