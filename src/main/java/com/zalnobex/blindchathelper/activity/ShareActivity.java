/*
 * Only shows the share layout; it holds no state and sets up no views or listeners.
 */
package com.zalnobex.blindchathelper.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;

public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }
}
