/*
 * It takes a loaded banner view and makes it the only visible child of an activity's ad container.
 */
package ads;

import android.view.View;
import android.widget.FrameLayout;

import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.MediaGalleryActivity;

import io.reactivex.functions.Consumer;

/** Puts a loaded banner into the ad container of MainActivity (14) or MediaGalleryActivity (15). */
public final class AdResultConsumer implements Consumer<View> {
    private final Object target;
    private final int kind;

    public AdResultConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(View banner) {
        // Any kind other than 14 is cast to MediaGalleryActivity, so a target of the wrong type
        // throws ClassCastException.
        FrameLayout adContainer = kind == 14 ? ((MainActivity) target).adContainer : ((MediaGalleryActivity) target).adContainer;
        // Earlier children are removed first, so a newer banner replaces the old one instead of
        // stacking under it.
        adContainer.removeAllViews();
        adContainer.addView(banner);
        adContainer.setVisibility(View.VISIBLE);
    }
}
