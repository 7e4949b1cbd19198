/*
 * View for one notification action that inflates notification_button_layout into itself, holding
 * an icon and a label. All four constructors end in init, which looks up the two children once.
 * Every later setter forwards straight to one of them, so the view keeps no state of its own
 * beyond these two references.
 */
package com.zalnobex.blindchathelper.ui;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zalnobex.blindchathelper.R;

public class NotificationActionButton extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public NotificationActionButton(Context context) {
        super(context);

        init(context);
    }

    public NotificationActionButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public NotificationActionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public NotificationActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
    }

    private void init(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the inflated views become children of this layout, so the lookups
        // below search inside it. A layout without these ids leaves the fields null, and every
        // setter would then throw.
        inflater.inflate(R.layout.notification_button_layout, this, true);

        this.imageView = this.findViewById(R.id.iv_notification_btn);

        this.textView = this.findViewById(R.id.tv_notification_btn);
    }

    public void setImageResource(int resId) {
        this.imageView.setImageResource(resId);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setImageResource(Icon icon) {
        // Guarded for API level 23, the first level where ImageView.setImageIcon exists.
        this.imageView.setImageIcon(icon);
    }

    public void setImageSize(int inWidth, int inHeight) {

        // Width and height are each given the same minimum and maximum to fix the icon at the
        // requested pixel size.
        this.imageView.setMaxWidth(inWidth);
        this.imageView.setMinimumWidth(inWidth);

        this.imageView.setMaxHeight(inHeight);
        this.imageView.setMinimumHeight(inHeight);
    }

    public void setText(String text) {

        this.textView.setText(text);

    }

    public void setTextSize(float size) {
        this.textView.setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        this.textView.setTextSize(unit, size);
    }

    public void setTextColor(int color){
        this.textView.setTextColor(color);
    }

    /**
     * Gives the size in pixels, not in the scaled pixels that setTextSize(float) expects.
     */
    public float getTextSize() {
        return this.textView.getTextSize();
    }

}
