/*
 * Base fragment for editing one media item. It inflates a video or image layout depending on the
 * media, waits for the first layout pass, then hands the measured view to onViewReady. The host
 * must implement EditorListener, which is held from attach to detach. Media comes from the
 * fragment arguments at creation or later through setMedia, and the other methods are empty or
 * null-returning hooks that subclasses override.
 */
package app.editor;

import listeners.EditorListener;

import base.BaseFragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.model.EditMediaModel;

public class BaseEditFragment extends BaseFragment {


  public EditMediaModel media;
  public EditorListener listener;

  /**
   * Runs once, after the first global layout, so the view's width and height are already measured.
   */
  public void onViewReady(View view) {
  }

  public Bitmap cropBitmap(Point touch) {
    return null;
  }

  public Rect[] getCropRects() {
    return null;
  }

  public FrameLayout.LayoutParams getImageLayoutParams() {
    return null;
  }

  public Matrix getZoomMatrix() {
    return null;
  }

  /**
   * Reloads only when the view exists; before that, the stored media is simply used when the
   * layout is inflated.
   */
  public void setMedia(EditMediaModel mediaToEdit) {

    media = mediaToEdit;

    View view = getView();
    if (view != null) {
      reloadImage(view);
    }
  }

  public void refresh() {

  }

  public void reloadImage(View view) {
  }

  public void resetZoom() {
  }

  @Override
  @TargetApi(Build.VERSION_CODES.M)
  public final void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof EditorListener) {
      listener = (EditorListener) context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Media is read from a Serializable argument under a fixed key; without arguments, the field
    // keeps whatever was set earlier, which may be null.
    if (getArguments() != null) {
      media =
          (EditMediaModel)
              getArguments()
                  .getSerializable("IntentData_Remove_UnWanted_Object");
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Media must be non-null here; a MediaType of 87 picks the video layout and any other value
    // picks the image layout.
    if (media.MediaType == 87)
      return inflater.inflate(R.layout.fragment_video_edit, container, false);
    else
      return inflater.inflate(R.layout.fragment_image_edit, container, false);
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    // Cleared so later callbacks can check for null instead of reaching a detached host.
    listener = null;
  }

  @Override
  public final void onViewCreated(
      View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    //Size depends on the fragment layout's width and height
    ViewTreeObserver observer = view.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
            // Removing itself makes onViewReady run for the first layout pass only, not on every
            // relayout.
            if (view.getViewTreeObserver().isAlive()) {
              view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            onViewReady(view);
          }
        });
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof EditorListener) {
      listener = (EditorListener) activity;
    } else {
      throw new RuntimeException(
          activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }
}
