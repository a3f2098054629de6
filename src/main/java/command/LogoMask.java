/*
 * Immutable pairing of filter items with the frame size they are drawn in; FfmpegCommand.Builder
 * prefers this size over userSelectedResolution and clamps delogo areas to it.
 */
package command;

import com.miravio.removeunwantedobject.model.FilterItem;

import java.util.ArrayList;

/** The filter items of one job and the frame size (final resolution) they are drawn in. */
public final class LogoMask {
    public final ArrayList<FilterItem> filterItems;
    public final int width;
    public final int height;

    public LogoMask(ArrayList<FilterItem> filterItems, int width, int height) {
        this.filterItems = filterItems;
        this.width = width;
        this.height = height;
    }
}
