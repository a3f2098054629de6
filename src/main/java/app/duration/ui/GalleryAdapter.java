/*
 * A RecyclerView adapter over a shared list of gallery models, with a layout per row type. Binding
 * fills the texts at once and loads thumbnails on one background thread. The path tag on the
 * ImageView keeps a late bitmap out of a recycled row.
 */
package app.duration.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.MediaGalleryActivity;
import com.miravio.removeunwantedobject.activities.MediaSelectionListener;
import com.miravio.removeunwantedobject.model.gallery.GalleryContentModel;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.media.MediaUtils;

/**
 * The gallery list: section rows (IsSection) show only their title; media rows show a thumbnail,
 * the title and the resolution (and duration for videos). A media row's view is tagged with its
 * position and a click goes through ClickHandler kind 0 to listener.onItemClick.
 */
public final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SECTION = 0;
    private static final int MEDIA = 1;
    /**
     * This single thread is shared by every adapter, so thumbnails load one at a time in the order
     * rows were bound.
     */
    private static final ExecutorService THUMBNAILS = Executors.newSingleThreadExecutor();

    public final MediaGalleryActivity activity;
    public final ArrayList<GalleryContentModel> items;
    public final MediaSelectionListener listener;
    /**
     * Only 87 is tested: it adds the duration to the details and takes the video thumbnail path.
     */
    public final int mediaType;

    public GalleryAdapter(MediaGalleryActivity activity, ArrayList<GalleryContentModel> items, MediaSelectionListener listener, int mediaType) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.mediaType = mediaType;
    }

    /**
     * Rebinds the row showing this model (the same instance or the same path).
     */
    public void refreshItem(GalleryContentModel model) {
        // Every matching row is refreshed, duplicates included. String.valueOf turns a null path
        // into "null", which avoids a null dereference.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == model || (!items.get(i).IsSection && String.valueOf(items.get(i).ContentPath).equals(model.ContentPath))) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).IsSection ? SECTION : MEDIA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(viewType == SECTION ? R.layout.row_gallery_section : R.layout.row_gallery_media, parent, false);
        if (viewType == MEDIA) {
            // The listener is set once when the holder is made, and it finds its row through the
            // position tag set on each bind.
            view.setOnClickListener(new ClickHandler(this, 0));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryContentModel model = items.get(position);
        if (model.IsSection) {
            ((TextView) holder.itemView.findViewById(R.id.gallery_section_title)).setText(model.Title);
            return;
        }
        // The tag is the position at bind time, and a bind runs again after notifyItemChanged.
        holder.itemView.setTag(position);
        ((TextView) holder.itemView.findViewById(R.id.gallery_row_title)).setText(model.Title);
        String details = "";
        if (model instanceof VisualMediaModel && ((VisualMediaModel) model).Resolution != null) {
            details = ((VisualMediaModel) model).Resolution;
        }
        // The details become the duration, two spaces, then the resolution; with no resolution,
        // only the duration and the spaces are left.
        if (mediaType == 87) {
            details = MediaUtils.formatDuration(model.getDurationInMillis()) + "  " + details;
        }
        ((TextView) holder.itemView.findViewById(R.id.gallery_row_details)).setText(details);
        ImageView thumbnail = holder.itemView.findViewById(R.id.gallery_row_thumbnail);
        // The old bitmap is cleared so that a recycled row shows nothing until its own thumbnail
        // arrives.
        thumbnail.setImageBitmap(null);
        String path = model.ContentPath;
        // The tag names the path this row is waiting for.
        thumbnail.setTag(path);
        THUMBNAILS.execute(() -> {
            Bitmap bitmap = loadThumbnail(path, mediaType);
            // The bitmap is posted back to the view's thread to be set there.
            thumbnail.post(() -> {
                // If the row was rebound to another path while loading, its tag no longer matches
                // and the bitmap is dropped. A null path or a null bitmap never shows.
                if (bitmap != null && path != null && path.equals(thumbnail.getTag())) {
                    thumbnail.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * A small bitmap of the file, or null when it can't be read.
     */
    static Bitmap loadThumbnail(String path, int mediaType) {
        try {
            if (mediaType == 87) {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // The sample size doubles while both halved sides stay at 128 or more. For 1000x800, 2
            // gives 500x400 and 4 gives 250x200, but 8 gives 125 < 128, so 4 is used. An
            // unreadable file leaves the size at -1, and the loop does not run.
            while (options.outWidth / (options.inSampleSize * 2) >= 128 && options.outHeight / (options.inSampleSize * 2) >= 128) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }
}
