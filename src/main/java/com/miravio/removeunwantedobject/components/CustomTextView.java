/*
 * Applies a font from the app's assets to a text view, read from the customFont attribute that
 * CustomEditText also declares, with the system font kept when the attribute is missing or empty.
 */
package com.miravio.removeunwantedobject.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.miravio.removeunwantedobject.R;

/**
 * A TextView in the font named by its customFont attribute (a file under assets/fonts), as
 * CustomEditText.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        String fontName = typedArray.getString(R.styleable.CustomEditText_customFont);
        typedArray.recycle();
        // The layout preview skips the asset lookup; the string is read before recycle(), so
        // recycling first does not lose it.
        if (!isInEditMode() && fontName != null && fontName.length() > 0) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
        }
    }
}
