/*
 * Pinch-to-zoom and drag-to-pan image view driven by one Matrix. Each touch goes to the
 * ScaleGestureDetector first, whose onScale rescales around the pinch focus. onTouchEvent then
 * pans on one-finger moves, and both paths finish with keepInside clamping the translation. The
 * shared mode field stops panning once a pinch starts.
 */
package com.miravio.zoomableview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers (1x to 4x) and pans with one, never past the
 * image's edges.
 */
public class ZoomableImageView extends ImageView {
    public PointF lastPoint = new PointF();
    public PointF startPoint = new PointF();
    /** The translation of the zoomed image. */
    public float offsetX;
    public float offsetY;
    public float[] matrixValues = new float[9];
    public Matrix transformMatrix = new Matrix();
    /** 0 none, 1 pan, 2 zoom. */
    public int mode;
    /**
     * Current zoom, kept in step with the matrix; keepInside uses it to size the allowed
     * translation range.
     */
    public float scale = 1.0F;
    private final ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mode = 2;
                // Clamps the total zoom to 1 to 4 and applies only the ratio to the old scale: at
                // scale 3.5 a factor of 1.5 gives 4, so the matrix grows by 4/3.5.
                float newScale = Math.max(1.0F, Math.min(4.0F, scale * detector.getScaleFactor()));
                transformMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                keepInside();
                return true;
            }
        });
    }

    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Seeing every event first lets onScale set mode 2 before the MOVE case below runs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                startPoint.set(lastPoint);
                mode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    transformMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    keepInside();
                    lastPoint.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends panning; after a pinch the remaining finger does not pan
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;
            default:
                break;
        }
        setImageMatrix(transformMatrix);
        invalidate();
        return true;
    }

    /** Moves the zoomed image back so that it still covers the view. */
    private void keepInside() {
        transformMatrix.getValues(matrixValues);
        // The allowed range is width times (1 - scale) up to 0: at width 1000 and scale 2, a
        // translation of -1400 becomes -1000 and +30 becomes 0.
        offsetX = Math.max(getWidth() * (1 - scale), Math.min(0, matrixValues[Matrix.MTRANS_X]));
        offsetY = Math.max(getHeight() * (1 - scale), Math.min(0, matrixValues[Matrix.MTRANS_Y]));
        transformMatrix.postTranslate(offsetX - matrixValues[Matrix.MTRANS_X], offsetY - matrixValues[Matrix.MTRANS_Y]);
    }
}
