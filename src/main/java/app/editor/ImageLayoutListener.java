/*
 * Global layout callback for ImageEditFragment. Once the fragment has a view, it detaches itself,
 * reports the media as loaded and lays out the image, so it runs only once per registration.
 */
package app.editor;

import android.view.ViewTreeObserver;

public final class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  @Override
  public final void onGlobalLayout() {
    if (editor.getView() != null) {
      if (editor.imageView.getViewTreeObserver().isAlive()) {
        editor.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
      if (editor.listener != null) {
        editor.listener.onMediaLoaded(editor.media.EditingMedia);
      }
      editor.layoutImage();
    }
  }

  public final ImageEditFragment editor;

  public ImageLayoutListener(ImageEditFragment fragment) {
    editor = fragment;
  }
}
