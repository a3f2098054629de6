/*
 * Shows a still image in a zoomable view sized to fit the fragment with its aspect ratio kept, and
 * cuts bitmaps out of it. onViewReady decodes a first bitmap at the view's size and registers an
 * ImageLayoutListener, whose layout pass calls layoutImage. layoutImage computes the fitted size
 * and margins, decodes again at that size and tells the listener the layout changed. setMedia and
 * refresh re-run that layout, while cropBitmap, getCropRects and getZoomMatrix read the same
 * cImageView for the editor's callers.
 */
package app.editor;

import app.media.BitmapLoader;

import reporting.ErrorReporter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.zoomableview.ZoomableImageView;

import java.io.File;
import java.io.IOException;

public class ImageEditFragment extends BaseEditFragment {
  public ZoomableImageView imageView;

  @Override
  public final void onViewReady(View parent) {
    // layoutImage uses this field directly, so onViewReady must have run before any layout.
    imageView = parent.findViewById(R.id.cImageView);
    Bitmap bitmap = null;
    // The layout pass reports the media and lays it out again even when this first decode fails.
    ViewTreeObserver observer = imageView.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(
        new ImageLayoutListener(this)
        );
    try {
      int width = parent.getWidth();
      int height = parent.getHeight();
      // Both decode calls in this class pass the height before the width.
      bitmap =
          BitmapLoader.load(
              Uri.fromFile(new File(media.EditingMedia.ContentPath)),
              parent.getContext(),
              height,
              width,
              media.EditingMedia.Rotation);
      imageView.setImageBitmap(bitmap);
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  @Override
  public final Bitmap cropBitmap(Point point) {
    // With no image, the cause is reported and null is returned, so callers must handle a null
    // crop.
    if (imageView == null || imageView.getDrawable() == null) {
      String message = "mImageView is null ";

      if (imageView != null && imageView.getDrawable() == null) {
        message = "mImageView getDrawable() is null";
      }
      ErrorReporter.getInstance().report(new Exception(message));

      return null;
    }
    // Assumes the drawable is a BitmapDrawable, as setImageBitmap produces.
    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

    if (bitmap == null) {
      return null;
    }
    Matrix currentZoom = getZoomMatrix();
    // A non-identity matrix means the view is panned or zoomed, so the bitmap is redrawn through
    // it at the source size and crop coordinates then refer to the transformed image.
    if (!currentZoom.isIdentity()) {
      // We are Zooming, Create the zoomed Bitmap and process it
      Bitmap zoomed = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
      Canvas canvas = new Canvas(zoomed);
      canvas.setMatrix(currentZoom);
      canvas.drawBitmap(bitmap, 0, 0, null);
      bitmap = zoomed;
    }

    // A null point returns the whole bitmap, zoomed if a zoom is active.
    if (point == null) {
      return bitmap;
    }

    // The window starts 50 pixels before the point, stays at 0 near the near edge and is pulled
    // back to size minus 101 near the far edge. For a 1000 x 800 bitmap and the point (30, 780), x
    // - 50 is negative, so xStart is 0; yStart is first 730, but 830 reaches 800, so it becomes
    // 699.
    int xStart = 0, yStart = 0;
    if (point.x - 50 >= 0) {
      xStart = point.x - 50;
      if ((point.x + 50) >= (bitmap.getWidth())) {
        xStart = (bitmap.getWidth()) - 101;
      }
    }
    if (point.y - 50 >= 0) {
      yStart = point.y - 50;
      if ((point.y + 50) >= (bitmap.getHeight())) {
        yStart = (bitmap.getHeight()) - 101;
      }
    }
    // Bitmap.createBitmap throws if the 100 x 100 window does not fit inside the bitmap.
    int sizeToSend = 100;
    return Bitmap.createBitmap(bitmap, xStart, yStart, sizeToSend, sizeToSend);
  }

  @Override
  public final Rect[] getCropRects() {
    View parent = getView();
    if (parent != null) {
      // Index 0 holds the image's own bounds from 0,0. Index 1 holds its left and top offsets
      // inside the animator view, plus the gaps from its right and bottom edges to that view's
      // edges, stored in Rect's right and bottom fields.
      Rect[] rect = new Rect[2];

      View staticImage = parent.findViewById(R.id.animator);
      View movingImage = parent.findViewById(R.id.cImageView);

      int parentWidth = staticImage.getWidth();
      int parentHeight = staticImage.getHeight();

      int nT = movingImage.getTop();
      int nL = movingImage.getLeft();
      int nB = parentHeight - movingImage.getBottom();
      int nR = parentWidth - movingImage.getRight();

      rect[0] = new Rect(0, 0, movingImage.getWidth(), movingImage.getHeight());

      rect[1] = new Rect(nL, nT, nR, nB);
      return rect;
    }
    return null;
  }

  @Override
  public final FrameLayout.LayoutParams getImageLayoutParams() {
    View view = this.getView();
    if (view != null) {
      View image = view.findViewById(R.id.cImageView);
      return (FrameLayout.LayoutParams) image.getLayoutParams();
    }
    return null;
  }

  @Override
  public final Matrix getZoomMatrix() {
    // Returns the view's live transform matrix, or null once the view is gone.
    if (getView() != null) return ((ZoomableImageView) getView().findViewById(R.id.cImageView)).getTransformMatrix();

    return null;
  }

  @Override
  public void setMedia(EditMediaModel mediaToEdit) {
    // The super call reloads through onViewReady when a view exists, and layoutImage then fits the
    // new dimensions.
    super.setMedia(mediaToEdit);
    //Can be null , when Fragment is not visible
    this.layoutImage();
  }

  @Override
  public void refresh() {
    this.layoutImage();
  }

  /**
   * Clearing the image and running onViewReady again decodes the current media and registers a
   * fresh layout listener.
   */
  @Override
  public final void reloadImage(View baseView) {
    ((ImageView) baseView.findViewById(R.id.cImageView)).setImageURI(null);
    onViewReady(baseView);
  }

  @Override
  public final void resetZoom() {
    // Puts the zoom view's pan and zoom fields back to their start values: empty points, zero
    // offsets, scale 1, mode 0 and a reset matrix, which is then applied and redrawn.
    if (getView() != null) {
      ZoomableImageView zoomView = getView().findViewById(R.id.cImageView);
      zoomView.lastPoint = new PointF();
      zoomView.startPoint = new PointF();
      zoomView.offsetX = 0.0F;
      zoomView.offsetY = 0.0F;
      zoomView.matrixValues = new float[9];
      Matrix matrix = zoomView.transformMatrix;
      matrix.reset();
      zoomView.mode = 0;
      zoomView.scale = 1.0F;
      zoomView.setImageMatrix(matrix);
      zoomView.invalidate();
    }
  }

  public final void layoutImage() {
    View view = getView();
    if (view != null) {
      // Size of the fragment's view

      int width = view.getWidth();
      int height = view.getHeight();
      Bitmap bitmap = null;

      // The stored dimensions, not the decoded bitmap, drive the layout.
      int imageWidthFromDb = media.EditingMedia.Width;
      int imageHeightFromDb = media.EditingMedia.Height;

      int rotation = media.EditingMedia.Rotation;
      // Swap width and height for media rotated by 90 or 270 degrees
      if (rotation == 90 || rotation == 270) {
        // Swap without a third variable: for 4000 x 3000 rotated by 90, temp is 7000, the height
        // becomes 4000 and the width becomes 7000 - 4000 = 3000.
        int temp = imageHeightFromDb + imageWidthFromDb;
        imageHeightFromDb = imageWidthFromDb;
        imageWidthFromDb = temp - imageHeightFromDb;
      }
      int actualWidth;
      int actualHeight;
      int horizontalLayoutMargin;
      int verticalLayoutMargin;
      // Landscape images start at the full view width and shrink one pixel at a time until the
      // height fits; portrait and square ones start at the full height. For a 1080 x 1920 view and
      // a 4000 x 3000 image, the ratio is 0.75, giving 1080 x 810 with no loop steps and margins
      // of 0 and (1920 - 810) / 2 = 555.
      if (imageWidthFromDb > imageHeightFromDb) {
        float ratio = (float) imageHeightFromDb / imageWidthFromDb;

        actualWidth = width;
        actualHeight = (int) (actualWidth * ratio);

        //Adjust it to feet in device
        while (actualHeight > height) {
          actualWidth--;
          actualHeight = (int) (actualWidth * ratio);
        }
        horizontalLayoutMargin = (width - actualWidth) / 2;
        verticalLayoutMargin = (height - actualHeight) / 2;


      } else {
        actualHeight = height;

        float ratio = (float) imageWidthFromDb / imageHeightFromDb;
        actualWidth = (int) (actualHeight * ratio);
        //Adjust it to feet in device
        while (actualWidth > width) {
          actualHeight--;
          actualWidth = (int) (actualHeight * ratio);
        }

        horizontalLayoutMargin = (width - actualWidth) / 2;
        verticalLayoutMargin = (height - actualHeight) / 2;
      }

      View parent = getView();
      if (parent != null) {
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(actualWidth, actualHeight);
        // In right-to-left layouts the centring margin is placed on the right edge instead of the
        // left.
        if (parent.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
          layoutparams.rightMargin = horizontalLayoutMargin;
        } else {
          layoutparams.leftMargin = horizontalLayoutMargin;
        }
        layoutparams.topMargin = verticalLayoutMargin;
        parent.findViewById(R.id.cImageView).setLayoutParams(layoutparams);
        parent.findViewById(R.id.cImageView).invalidate();

        try {
          //Create a Bitmap.
          imageView.setImageBitmap(null);
          bitmap =
              BitmapLoader.load(
                  Uri.fromFile(new File(media.EditingMedia.ContentPath)),
                  parent.getContext(),
                  actualHeight,
                  actualWidth,
                  media.EditingMedia.Rotation);
          imageView.setImageBitmap(bitmap);
          imageView.invalidate();

        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (listener != null) {
        listener.onMediaLayoutChanged();
      }
    }
  }
}
