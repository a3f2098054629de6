package com.miravio.removeunwantedobject.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.miravio.removeunwantedobject.R;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {
    public String fontName = "";

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get custom font name.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // Null leaves fontName empty and the default typeface in place.
        String fontFamily = typedArray.getString(R.styleable.CustomEditText_customFont);
        if (fontFamily != null) {
            this.fontName = fontFamily;
        }
        typedArray.recycle();

        // Load custom font from asset and apply it to EditText if font name is set.
        if (!this.isInEditMode() && this.fontName.length() > 0) {
            // Skipped in the layout editor; the name is a file under assets/fonts.
            Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), String.format("fonts/%s", this.fontName));
            this.setTypeface(tf);
        }
    }
}
