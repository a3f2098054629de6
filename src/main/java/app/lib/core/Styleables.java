package app.lib.core;

import com.miravio.removeunwantedobject.R;

/** Attribute sets of the app's custom views (see res/values/shell.xml for the indices). */
public final class Styleables {
    /** 0 customFont. */
    public static final int[] CUSTOM_EDIT_TEXT = R.styleable.CustomEditText;
    /**
     * 0 activeDot, 1 activeDotShown, 2 activeIndex, 3 dotSize, 4 dotsCount, 5 inactiveDot,
     * 6 jumpDelay, 7 spacing.
     */
    public static final int[] DOTTED_PROGRESS_BAR = R.styleable.DottedProgressBar;
}
