/*
 * Lets the user draw, move and resize a single rectangle whose coordinates are held in the cropper
 * library's static Edge constants, not in this view. Each down outside the current rectangle's
 * handles asks editorListener to keep the current one and then starts a new one from the touch
 * point. applied, nextId and currentFilterDuration describe the current rectangle, and
 * getCurrentRect() assembles them into a model. Kept rectangles live in boundingRects, and
 * isShownNow hides any object whose time ranges miss the video's playback position;
 * PencilOverlayView uses the same test.
 */
package com.miravio.removeunwantedobject.components.overlayview;

import callbacks.RemoveObjectCallback;

import fragments.SetupClickListener;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.cropwindow.handle.Handle;
import com.edmodo.cropper.util.HandleUtil;
import com.miravio.removeunwantedobject.activities.EditMediaActivity;
import com.miravio.removeunwantedobject.model.FilterDuration;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.SerializableRect;

import java.util.ArrayList;

/**
 * Rectangles over the image. The current rectangle is the crop window held by Edge: drag it by
 * its handles or its middle; a drag outside it keeps it as an object
 * (editorListener.keepCurrentRectangle()) and draws a new one. The kept ones are boundingRects.
 */
public class RectangleOverlayView extends View {
    /**
     * Drawn in yellow beneath the current rectangle; this view reads the list but never adds to
     * it.
     */
    public ArrayList<RemoveObjectsModel> boundingRects = new ArrayList<>();
    /**
     * Until it is true, getCurrentRect() reports no rectangle whatever the Edge values are; the
     * first down sets it.
     */
    public boolean applied;
    /** The id of the current rectangle. */
    public int nextId;
    public RemoveObjectCallback editorListener;
    public SetupClickListener listener;
    /**
     * Time ranges of the current rectangle; getCurrentRect() hands out this same list, not a copy.
     */
    private ArrayList<FilterDuration> currentFilterDuration;
    private Handle pressedHandle;
    /**
     * Distance from the touch to the grabbed handle, so the handle does not jump to the finger.
     */
    private Pair<Float, Float> touchOffset;
    private float downX, downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectangleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** On a video, an object shows only while one of its ranges covers the playback position. */
    public static boolean isShownNow(View view, ArrayList<FilterDuration> ranges) {
        Context context = view.getContext();
        // Unwraps context wrappers until the editing activity is found or the chain ends.
        while (!(context instanceof EditMediaActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Outside the editing activity, or with no ranges, the object is always shown.
        if (ranges == null || ranges.isEmpty() || !(context instanceof EditMediaActivity)) {
            return true;
        }
        long position = ((EditMediaActivity) context).playbackPosition;
        for (FilterDuration range : ranges) {
            // An EndTime of 0 leaves the range open, so a range 2000..0 shows at 5000; a range
            // 1000..3000 does not.
            if (range.StartTime <= position && (range.EndTime == 0 || position <= range.EndTime)) {
                return true;
            }
        }
        return false;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public void setCurrentRect(RectF rect) {
        // Edge values are static, so they survive this view and are shared by every instance.
        Edge.LEFT.setCoordinate(rect.left);
        Edge.TOP.setCoordinate(rect.top);
        Edge.RIGHT.setCoordinate(rect.right);
        Edge.BOTTOM.setCoordinate(rect.bottom);
        invalidate();
    }

    /** The rectangle in the crop window, or null when there is none. */
    public RemoveObjectsModel getCurrentRect() {
        // A tap with no drag leaves a 0x0 rectangle, which counts as none.
        if (!applied || Edge.getWidth() < 1 || Edge.getHeight() < 1) {
            return null;
        }
        RemoveObjectsModel model = new RemoveObjectsModel();
        model.Id = nextId;
        model.AreaToDelogo = new SerializableRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
        model.FilterDuration = currentFilterDuration;
        return model;
    }

    public RemoveObjectsModel getSelectedArea() {
        return getCurrentRect();
    }

    public void setCurrentRemoveObjectFilterId(int id) {
        nextId = id;
    }

    public int getCurrentRemoveObjectFilterId() {
        return nextId;
    }

    public void setCurrentRemoveObjectFilterDuration(ArrayList<FilterDuration> durations) {
        currentFilterDuration = durations;
    }

    /** The kept rectangle takes the current one's time ranges; the next one starts without. */
    public void addRemoveObject(RemoveObjectsModel model) {
        // Only moves the ranges onto the model and clears them; adding the model to boundingRects
        // is left to the caller.
        model.FilterDuration = currentFilterDuration;
        currentFilterDuration = null;
    }

    /** Empties the crop window. */
    public void resetSelection() {
        // Zero width and height make getCurrentRect() return null; applied is left as it is.
        for (Edge edge : Edge.values()) {
            edge.setCoordinate(0);
        }
        invalidate();
    }

    /** A copy: adding to it leaves the kept rectangles as they are. */
    public ArrayList<RemoveObjectsModel> getBoundingRects() {
        return boundingRects == null ? null : new ArrayList<>(boundingRects);
    }

    /** Takes the time ranges the duration dialog set on the object with this id. */
    public void setRemoveObjectFilterModel(RemoveObjectsModel model) {
        // The current rectangle and the kept ones can both match the id, and both get the ranges.
        if (model.Id == nextId) {
            currentFilterDuration = model.FilterDuration;
        }
        for (RemoveObjectsModel kept : boundingRects) {
            if (kept.Id == model.Id) {
                kept.FilterDuration = model.FilterDuration;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RemoveObjectsModel kept : boundingRects) {
            if (isShownNow(this, kept.FilterDuration)) {
                drawArea(canvas, kept.AreaToDelogo, Color.YELLOW);
            }
        }
        RemoveObjectsModel current = getCurrentRect();
        // Drawn last so the rectangle being edited sits over the kept ones.
        if (current != null && isShownNow(this, currentFilterDuration)) {
            drawArea(canvas, current.AreaToDelogo, Color.RED);
        }
    }

    private void drawArea(Canvas canvas, RectF area, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(60);
        canvas.drawRect(area, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        canvas.drawRect(area, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Clamped to the view so neither a new rectangle nor a handle drag can leave it.
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        float y = Math.max(0, Math.min(event.getY(), getHeight()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = null;
                if (getCurrentRect() != null) {
                    // A handle counts as hit within 24 dp of it.
                    pressedHandle = HandleUtil.getPressedHandle(x, y, Edge.LEFT.getCoordinate(),
                            Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(),
                            24 * getResources().getDisplayMetrics().density);
                    if (pressedHandle == null && editorListener != null) {
                        // A touch that misses the handles means the current rectangle is finished,
                        // so the listener keeps it before it is overwritten below.
                        editorListener.keepCurrentRectangle();
                    }
                }
                if (pressedHandle != null) {
                    touchOffset = HandleUtil.getOffset(pressedHandle, x, y, Edge.LEFT.getCoordinate(),
                            Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
                } else {
                    // Starts a 0x0 rectangle at the touch point that the following moves will
                    // stretch.
                    applied = true;
                    downX = x;
                    downY = y;
                    setCurrentRect(new RectF(x, y, x, y));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle != null) {
                    // The library resizes or moves the Edge values inside the view's bounds; the
                    // last argument, 0, is the aspect ratio passed to it.
                    pressedHandle.updateCropWindow(x + touchOffset.first, y + touchOffset.second,
                            new Rect(0, 0, getWidth(), getHeight()), 0);
                } else {
                    // min and max order the corners so dragging up or left works: down (100,100)
                    // and move (40,160) give (40,100,100,160).
                    setCurrentRect(new RectF(Math.min(x, downX), Math.min(y, downY), Math.max(x, downX),
                            Math.max(y, downY)));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedHandle = null;
                if (listener != null) {
                    // Reports whether a usable rectangle now exists, so a tap that only made a 0x0
                    // rectangle reports false.
                    listener.onSelectionChanged(getCurrentRect() != null);
                }
                invalidate();
                return true;
            default:
                // Returning true keeps this view receiving the rest of the gesture.
                return true;
        }
    }
}
