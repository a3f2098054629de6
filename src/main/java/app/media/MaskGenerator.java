/*
 * Builds removal masks for edited media. addDelogoMask gathers one model's path and area, plus the
 * extra paths and areas, and hands them to saveMaskBitmap. saveMaskBitmap paints every path and
 * rectangle opaque white on a transparent canvas sized to the final output resolution, then writes
 * it as a PNG into the trash directory. On success, addDelogoMask records a FilterItem holding the
 * mask file and the model's first time window. The index passed in names the file and is advanced
 * only when a mask was written, so callers thread it through successive calls to keep mask files
 * distinct.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.FilterItem;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class MaskGenerator {
    /**
     * Returns the index to use for the next mask. For example, index 3 writes a file named cahceg3
     * and returns 4 on success; if nothing is drawn or writing fails, no FilterItem is added and 3
     * comes back unchanged. The model's own path and area are added only when non-null, ahead of
     * the extra models. FilterDuration must hold at least one entry whenever a mask is written,
     * since its first entry supplies the start and end times.
     */
    public static int addDelogoMask(ArrayList<FilterItem> masks, int index, ArrayList<RemoveObjectsModel> pathModels, ArrayList<RemoveObjectsModel> areaModels, RemoveObjectsModel removeObjectsModel, EditMediaModel editMediaModel) {
        ArrayList<RemoveObjectsModel> pathsToDraw = new ArrayList<>();
        ArrayList<RemoveObjectsModel> areasToDraw = new ArrayList<>();
        if (removeObjectsModel.AreaToDelogo != null) {
            areasToDraw.add(removeObjectsModel);
        }
        if (removeObjectsModel.PathToRemoveLogo != null) {
            pathsToDraw.add(removeObjectsModel);
        }
        areasToDraw.addAll(areaModels);
        pathsToDraw.addAll(pathModels);
        String maskPath = saveMaskBitmap("cahceg" + index, pathsToDraw, areasToDraw, editMediaModel);
        if (maskPath.length() > 0) {
            int nextIndex = index + 1;
            FilterItem mask = new FilterItem();
            mask.maskPath = maskPath;
            mask.startTime = removeObjectsModel.FilterDuration.get(0).StartTime;
            mask.endTime = removeObjectsModel.FilterDuration.get(0).EndTime;
            masks.add(mask);
            return nextIndex;
        }
        return index;
    }

    /**
     * Returns the absolute path of the written PNG, or an empty string when both lists are empty
     * or writing fails. Callers check the length of the result to tell these apart. Every model in
     * pathModels is drawn through PathToRemoveLogo and every model in areaModels through
     * AreaToDelogo.
     */
    public static String saveMaskBitmap(String fileName, ArrayList<RemoveObjectsModel> pathModels, ArrayList<RemoveObjectsModel> areaModels, EditMediaModel editMediaModel) {
        Bitmap maskBitmap;
        FileOutputStream fileOutputStream;
        if (pathModels.size() > 0 || areaModels.size() > 0) {
            int width = editMediaModel.EditingMedia.getFinalResolution().x;
            int height = editMediaModel.EditingMedia.getFinalResolution().y;
            // media type 87 gets its dimensions rounded down to even values
            if (editMediaModel.MediaType == 87 && (width % 2 != 0 || height % 2 != 0)) {
                // Subtracting the remainder rounds each side down, so 1921x1081 becomes 1920x1080,
                // while an even side stays unchanged.
                width -= width % 2;
                height -= height % 2;
            }
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The mask starts fully transparent. Drawn regions are opaque white and everything
            // else stays clear.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.setColor(Color.WHITE);
            if (pathModels.size() > 0) {
                for (int pathIndex = 0; pathIndex < pathModels.size(); pathIndex++) {
                    canvas.drawPath(pathModels.get(pathIndex).PathToRemoveLogo, paint);
                }
            }
            for (int areaIndex = 0; areaIndex < areaModels.size(); areaIndex++) {
                RemoveObjectsModel removeObjectsModel = areaModels.get(areaIndex);
                removeObjectsModel.AreaToDelogo.drawRectangle();
                canvas.drawRect(removeObjectsModel.AreaToDelogo, paint);
            }
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fileOutputStream = null;
            try {
                // The file keeps the given name with no extension added, and an existing file of
                // that name is overwritten.
                fileOutputStream = new FileOutputStream(new File(MediaUtils.getTrashDirectory(), fileName));
                // PNG is lossless, so the quality argument of 100 does not change the output.
                maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileName = new File(MediaUtils.getTrashDirectory(), fileName).getAbsolutePath();
                try {
                    fileOutputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                return "";
            } catch (Throwable th) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                throw th;
            }
        }
        return "";
    }
}
