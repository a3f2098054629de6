package com.miravio.removeunwantedobject.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.lib.core.Styleables;

/**
 * A TextView in the font named by its customFont attribute (a file under assets/fonts), as
 * CustomEditText.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.CUSTOM_EDIT_TEXT);
        String fontName = typedArray.getString(0);
        typedArray.recycle();
        if (!isInEditMode() && fontName != null && fontName.length() > 0) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
        }
    }
}
