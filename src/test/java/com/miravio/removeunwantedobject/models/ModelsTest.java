/*
 * Checks the shared model classes. An EditMediaModel draft holding a pencil path and a scaled
 * rectangle survives ObjectSerializer. A SerializablePath rebuilds from its record after a matrix
 * and reset, but keeps a Path.op result once rebuilding is switched off. VisualMediaModel chooses
 * a final output resolution, and ExtendedFile picks a unique prefixed file name in a folder. Runs
 * under Robolectric with native graphics, so Path bounds come from real geometry.
 */
package com.miravio.removeunwantedobject.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.ExtendedFile;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.SerializablePath;
import com.miravio.removeunwantedobject.model.SerializablePoint;
import com.miravio.removeunwantedobject.model.SerializableRect;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import app.media.ObjectSerializer;

/** The shared models: drafts keep their objects, output sizes, unique output names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A closed triangle through (10, 20), (110, 20) and (60, 80); its bounds are 10..110 by
     * 20..80.
     */
    private static SerializablePath triangle() {
        SerializablePath path = new SerializablePath();
        path.moveTo(10, 20);
        path.lineTo(110, 20);
        path.lineTo(60, 80);
        path.close();
        return path;
    }

    @Test
    public void draftKeepsPathsAndRectanglesThroughSerialization() throws Exception {
        EditMediaModel draft = new EditMediaModel();
        draft.MediaType = 86;
        draft.EditingMedia = new VisualMediaModel("photo", "/sdcard/photo.jpg", 5L, 86);
        RemoveObjectsModel pencil = new RemoveObjectsModel();
        pencil.PathToRemoveLogo = triangle();
        RemoveObjectsModel rect = new RemoveObjectsModel();
        rect.AreaToDelogo = new SerializableRect(new RectF(5, 6, 50, 60));
        Matrix doubleSize = new Matrix();
        doubleSize.setScale(2, 2);
        // mapRect scales the rectangle in place, turning 5,6,50,60 into 10,12,100,120, which the
        // deserialized copy must still hold.
        rect.AreaToDelogo.mapRect(doubleSize);
        draft.RemoveObjectModels = new ArrayList<>();
        draft.RemoveObjectModels.add(pencil);
        draft.RemoveObjectModels.add(rect);

        // the way EditMediaActivity stores a draft and MainActivity reads it back
        EditMediaModel back = (EditMediaModel) ObjectSerializer.deserialize(ObjectSerializer.serialize(draft));

        // The deserialized path reports the triangle's bounds.
        assertEquals(new RectF(10, 20, 110, 80), back.RemoveObjectModels.get(0).PathToRemoveLogo.getBoundedRectangle());
        assertEquals(new RectF(10, 12, 100, 120), new RectF(back.RemoveObjectModels.get(1).AreaToDelogo));
        back.EditingMedia.setContentUri(); // as EditMediaActivity does for a draft (type 91)
        // The content Uri is built from the model's id, 5, under the external images collection.
        assertEquals("content://media/external/images/media/5", back.EditingMedia.ContentUri.toString());
    }

    @Test
    public void pathFollowsItsMatrix_andIsNotRebuiltAfterOp() throws Exception {
        SerializablePath path = triangle();
        Matrix shift = new Matrix();
        shift.setTranslate(100, 0);
        // EditMediaActivity's resume: transform, reset, rebuild from the record
        path.transformMatrix(shift);
        path.reset();
        path.drawThisPath();
        // Rebuilt with the shift applied, x runs from 10 + 100 = 110 to 110 + 100 = 210, and y is
        // unchanged.
        assertEquals(new RectF(110, 20, 210, 80), path.getBoundedRectangle());

        SerializablePath strip = new SerializablePath();
        strip.addRect(0, 0, 150, 100, Path.Direction.CW);
        // Subtracting the strip (x 0..150, y 0..100) removes everything left of x = 150, since the
        // triangle's y range 20..80 lies inside the strip.
        path.op(strip, Path.Op.DIFFERENCE);
        path.doNotAllowDrawThisPathMethod = true;
        // With doNotAllowDrawThisPathMethod set, this call leaves the op's result in place, as the
        // left bound of 150 shows.
        path.drawThisPath();
        assertEquals(150f, path.getBoundedRectangle().left, 0.01f);
    }

    @Test
    public void finalResolutionIsTheShownSizeUnlessTheUserPickedOne() {
        VisualMediaModel video = new VisualMediaModel("clip", "/sdcard/clip.mp4", 3L, 87);
        video.setIsPortrait("1920x1080");
        video.Rotation = 90;
        RectF shown = new RectF(0, 0, 540, 960);
        // "1920x1080" with Rotation 90 gives 1080x1920, width and height swapped.
        assertEquals("1080x1920", video.getFinalResolution().toString());
        // A known resolution wins over the shown 540x960 rectangle.
        assertEquals("1080x1920", video.getFinalResolution(shown).toString());
        video.ScaledResolution = new SerializablePoint(720, 1280);
        // A ScaledResolution set on the model is used as given.
        assertEquals("720x1280", video.getFinalResolution(shown).toString());

        VisualMediaModel unknown = new VisualMediaModel("x", "/sdcard/x.mp4", 4L, 87);
        unknown.setIsPortrait("n/a");
        // "n/a" gives no known size, so the shown rectangle's 540x960 is used.
        assertEquals("540x960", unknown.getFinalResolution(shown).toString());
        unknown.setDisplayResolution(new SerializablePoint(540, 960));
        // Without a shown rectangle, the display resolution set just before is returned.
        assertEquals("540x960", unknown.getFinalResolution().toString());
    }

    @Test
    public void uniqueFileNameCountsUpWithoutCuttingTheName() throws Exception {
        File dir = tmp.getRoot();
        // Output names go in the given folder, with this prefix before the source file's name.
        String prefix = "com.miravio.removeunwantedobject_";
        assertTrue(new File(dir, prefix + "photo.jpg").createNewFile());
        assertTrue(new File(dir, prefix + "photo2.jpg").createNewFile());
        // photo.jpg and photo2.jpg are taken, so the count goes on to 3, appended straight to the
        // name.
        assertEquals(new File(dir, prefix + "photo3.jpg").getAbsolutePath(),
                new ExtendedFile("/sdcard/DCIM/photo.jpg").getUniqueFileName(dir.getAbsolutePath()));
        assertTrue(new File(dir, prefix + "clip_2.mp4").createNewFile());
        // The source clip_1.mp4 keeps its "clip_" stem, and with clip_2 taken the answer is
        // clip_3.
        assertEquals(new File(dir, prefix + "clip_3.mp4").getAbsolutePath(),
                new ExtendedFile("/sdcard/clip_1.mp4").getUniqueFileName(dir.getAbsolutePath()));
    }
}
