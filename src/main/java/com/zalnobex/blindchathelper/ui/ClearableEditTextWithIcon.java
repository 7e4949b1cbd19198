/*
 * Text field that shows an optional icon on its left and, only while it holds text, a clear icon
 * on its right, and empties itself when that clear icon is tapped. It registers itself as its own
 * touch listener and text watcher. Every text change runs manageClearButton, which puts the clear
 * icon into the right-hand compound slot or takes it out. The icon setters store a drawable with
 * its bounds set, which setCompoundDrawables needs, and then refresh the slots.
 */
package com.zalnobex.blindchathelper.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class ClearableEditTextWithIcon extends AppCompatEditText implements View.OnTouchListener, TextWatcher {

    Drawable clearIcon = null;
    Drawable icon = null;

    public ClearableEditTextWithIcon(Context context) {
        super(context);

        this.init();
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.init();
    }

    /**
     * Both icons are still null when a constructor runs this. The first manageClearButton
     * therefore replaces any left or right drawable given in XML with null, while top and bottom
     * are kept.
     */
    private void init(){
        this.setOnTouchListener(this);

        this.addTextChangedListener(this);

        if( this.clearIcon != null ){
            this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
        }

        this.manageClearButton();
    }

    public void setIconResource(int resourceId){

        this.icon = getResources().getDrawable(resourceId);

        this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());

        this.manageClearButton();
    }

    /**
     * Decodes the resource with BitmapFactory and scales it to iW by iH pixels, so it needs a
     * bitmap resource and positive sizes. The same holds for the scaled setClearImage.
     */
    public void setIconResource(int resourceId, int iW, int iH){
        Resources r = this.getResources();

        Bitmap source = BitmapFactory.decodeResource(r, resourceId);

        Bitmap scaled = Bitmap.createScaledBitmap(source, iW, iH, true);

        this.icon = new BitmapDrawable(r, scaled);

        this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());

        this.manageClearButton();
    }

    public void setClearImage(int resourceId){

        this.clearIcon = getResources().getDrawable(resourceId);

        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());

        this.manageClearButton();
    }

    public void setClearImage(int resourceId, int iW, int iH){
        Resources r = this.getResources();

        Bitmap source = BitmapFactory.decodeResource(r, resourceId);

        Bitmap scaled = Bitmap.createScaledBitmap(source, iW, iH, true);

        this.clearIcon = new BitmapDrawable(r, scaled);

        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());

        this.manageClearButton();
    }

    void manageClearButton() {
        // Whether the text is empty decides the right slot. The left slot is rewritten with icon
        // each time, which is how a new icon from setIconResource appears.
        if (this.getText().toString().equals(""))
            removeClearButton();
        else
            addClearButton();
    }

    void removeClearButton(){
        this.setCompoundDrawables(this.icon, this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
    }

    void addClearButton() {
        this.setCompoundDrawables(this.icon, this.getCompoundDrawables()[1], this.clearIcon, this.getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The right slot is only ever filled by addClearButton, so a non-null slot means clearIcon
        // is set for the width used below.
        if (this.getCompoundDrawables()[2] == null) {
            return false;
        }
        // Only do this for up touches
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // A tap counts when it lands right of the clear icon's left edge. With a width of 600,
        // right padding of 20 and an icon width of 48, taps past x = 532 clear the text.
        if (motionEvent.getX() > this.getWidth()
                - this.getPaddingRight() - this.clearIcon.getIntrinsicWidth()) {
            this.setText("");
            this.removeClearButton();
        }
        // Returning false lets the EditText handle the same event, so focus and cursor placement
        // still work.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Runs on every edit, including setText calls from code, which keeps the clear icon in
        // step with the content.
        this.manageClearButton();
    }
}
