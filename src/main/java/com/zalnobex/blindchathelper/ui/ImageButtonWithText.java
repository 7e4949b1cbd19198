/*
 * Button that draws an optional icon above its label. setImage stores a drawable, with its bounds
 * set because setCompoundDrawables needs them, and manageButton then writes it into the top
 * compound slot.
 */
package com.zalnobex.blindchathelper.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ImageButtonWithText extends AppCompatButton {

    Drawable icon = null;

    public ImageButtonWithText(Context context) {
        super(context);

        this.init();
    }

    public ImageButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    public ImageButtonWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.init();
    }

    /**
     * icon is still null when a constructor runs this, so the first manageButton clears every
     * compound drawable, including any declared in XML.
     */
    private void init(){
        if( this.icon != null ){
            this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());
        }

        this.manageButton();
    }

    public void setImage(int resId){
        this.icon = getResources().getDrawable(resId);

        this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());

        this.manageButton();
    }

    /**
     * Decodes the resource with BitmapFactory and scales it to iW by iH pixels before wrapping it,
     * so the resource must be a bitmap and both sizes must be positive.
     */
    public void setImage(int resId,  int iW, int iH){

        Resources r = this.getResources();

        Bitmap source = BitmapFactory.decodeResource(r, resId);

        Bitmap scaled = Bitmap.createScaledBitmap(source, iW, iH, true);

        this.icon = new BitmapDrawable(r, scaled);

        this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());

        this.manageButton();
    }

    /**
     * Runs only from init and setImage, so later text changes do not call it.
     */
    void manageButton() {
        if (this.getText().toString().equals(""))
            this.removeButton();
        else
            this.addButton();
    }

    void removeButton(){
        // Puts icon on top and clears the left, right and bottom slots.
        this.setCompoundDrawables(null, this.icon, null, null);
    }

    void addButton() {
        this.setCompoundDrawables(null, this.icon, null, null);
    }
}
