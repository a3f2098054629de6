/*
 * Draws freehand strokes over the image and turns each finished one into a removal object. A touch
 * sequence runs from ACTION_DOWN (a new path) through ACTION_MOVE (points are added and movement
 * past the touch slop is noted) to ACTION_UP. At ACTION_UP a drag is closed and handed to
 * editorListener, which builds the model, while a tap picks a stroke by its bounds. completedPaths
 * and selectedIndex are public and are also read and cleared through the accessors. onDraw fades
 * out strokes whose time ranges do not cover the current playback position.
 */
package com.miravio.removeunwantedobject.components.overlayview;

import callbacks.RemoveObjectCallback;

import fragments.SetupClickListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.SerializablePath;

import java.util.ArrayList;

/**
 * Pencil strokes over the image: each stroke is closed into an area to remove. A tap selects the
 * stroke under it (selectedIndex, -1 for none).
 */
public class PencilOverlayView extends View {
    /**
     * Objects returned by editorListener, in drawing order; selectedIndex points into this list.
     */
    public ArrayList<RemoveObjectsModel> completedPaths = new ArrayList<>();
    public int selectedIndex = -1;
    public boolean drawEnabled = true;
    public RemoveObjectCallback editorListener;
    public SetupClickListener listener;
    /**
     * The stroke being drawn; non-null only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL.
     */
    private SerializablePath currentPath;
    private float downX, downY;
    /**
     * Set once the finger leaves the touch slop around the down point, and never cleared until the
     * next ACTION_DOWN.
     */
    private boolean moved;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PencilOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp line, converted to pixels.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public RemoveObjectsModel getSelectedArea() {
        // The range check also covers selectedIndex pointing past the list after it was replaced
        // or shortened.
        if (completedPaths != null && selectedIndex >= 0 && selectedIndex < completedPaths.size()) {
            return completedPaths.get(selectedIndex);
        }
        return null;
    }

    public ArrayList<RemoveObjectsModel> getCompletedPaths() {
        return completedPaths;
    }

    public void clearDrawing() {
        // Assigns a new list, so a list obtained earlier from getCompletedPaths() keeps the old
        // strokes.
        completedPaths = new ArrayList<>();
        selectedIndex = -1;
        invalidate();
    }

    /** Takes the time ranges the duration dialog set on the stroke with this id. */
    public void setRemoveObjectFilterModel(RemoveObjectsModel model) {
        for (RemoveObjectsModel stroke : completedPaths) {
            // Every stroke with a matching id is updated, not just the first one.
            if (stroke.Id == model.Id) {
                stroke.FilterDuration = model.FilterDuration;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (completedPaths != null) {
            for (int i = 0; i < completedPaths.size(); i++) {
                RemoveObjectsModel stroke = completedPaths.get(i);
                if (RectangleOverlayView.isShownNow(this, stroke.FilterDuration)) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(i == selectedIndex ? Color.RED : Color.YELLOW);
                    // setColor resets alpha to 255, so the translucent fill alpha has to be set
                    // after the color.
                    paint.setAlpha(60);
                    canvas.drawPath(stroke.PathToRemoveLogo, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAlpha(255);
                    canvas.drawPath(stroke.PathToRemoveLogo, paint);
                }
            }
        }
        if (currentPath != null) {
            paint.setStyle(Paint.Style.STROKE);
            // Setting the color here also brings alpha back to full after the fills above.
            paint.setColor(Color.RED);
            canvas.drawPath(currentPath, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !drawEnabled) {
            // Returning false lets the touch go to the views below while drawing is off.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new SerializablePath();
                currentPath.moveTo(x, y);
                downX = x;
                downY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath == null) {
                    break;
                }
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                moved |= Math.abs(x - downX) > slop || Math.abs(y - downY) > slop;
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath == null) {
                    break;
                }
                if (moved) {
                    // A stroke becomes a new object and the selected one.
                    currentPath.close();
                    // editorListener must be set before the first stroke; a null result drops the
                    // stroke and leaves the selection unchanged.
                    RemoveObjectsModel stroke = editorListener.createRemoveObject(currentPath, null);
                    if (stroke != null) {
                        completedPaths.add(stroke);
                        selectedIndex = completedPaths.size() - 1;
                    }
                } else {
                    // A tap selects the last stroke whose bounds hold the point.
                    selectedIndex = -1;
                    for (int i = 0; i < completedPaths.size(); i++) {
                        // The test uses the bounding box, so a tap inside the box but outside the
                        // drawn shape still selects it.
                        RectF bounds = new RectF();
                        completedPaths.get(i).PathToRemoveLogo.computeBounds(bounds, true);
                        if (bounds.contains(x, y)) {
                            selectedIndex = i;
                        }
                    }
                }
                currentPath = null;
                if (listener != null) {
                    listener.onSelectionChanged(selectedIndex != -1);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
            default:
                break;
        }
        // Redraws after every event so the path being drawn follows the finger.
        invalidate();
        return true;
    }
}
