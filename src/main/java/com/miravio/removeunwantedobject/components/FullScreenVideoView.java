/*
 * Measures a video view so it keeps the video's aspect ratio inside the space it is offered.
 * videoWidth and videoHeight are set from outside, and no layout is requested when they change.
 */
package com.miravio.removeunwantedobject.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the space it is given as far as the video's shape allows. The size is
 * known once the player is prepared (videoWidth, videoHeight); until then it fills the space.
 */
public class FullScreenVideoView extends VideoView {
    /**
     * Set by the caller; while either is 0 the view takes the whole offered size.
     */
    public int videoWidth;
    public int videoHeight;

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the spec mode is.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // For a 1080x1920 space and a 1280x720 video, the scale is min(0.84375, 2.667) =
            // 0.84375, which measures 1080x607 (607.5 truncated).
            float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
            width = (int) (videoWidth * scale);
            height = (int) (videoHeight * scale);
        }
        setMeasuredDimension(width, height);
    }
}
