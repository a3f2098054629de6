package com.miravio.removeunwantedobject.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.EditMediaActivityTablets;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.media.MediaPermissions;

/** Job 9: on a large screen Edit photo opens the tablet editor, which picks the photo itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "large")
public class EditMediaActivityTabletsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editPhotoPicksAndEditsInTheTabletEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MediaPermissions.getMediaPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_edit_photo).performClick();
        EditMediaActivityTest.settle();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(999, edit.requestCode);
        assertEquals(EditMediaActivityTablets.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(86, edit.intent.getIntExtra("IntentDataMediaType_Remove_UnWanted_Object", 0));
        assertFalse(edit.intent.hasExtra("IntentData_Remove_UnWanted_Object"));

        EditMediaActivityTablets tablet = Robolectric.buildActivity(EditMediaActivityTablets.class, edit.intent).setup().get();
        EditMediaActivityTest.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(tablet).getNextStartedActivityForResult();
        assertEquals(988, pick.requestCode);
        // What the app's gallery hands back for a picked photo.
        Intent picked = EditMediaActivityTest.photoIntent(tmp.getRoot(), EditMediaActivityTablets.class);
        shadowOf(tablet).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        EditMediaActivityTest.settle();

        View image = tablet.findViewById(R.id.cImageView);
        View overlay = tablet.findViewById(R.id.fragment_wrapper_overlay);
        assertEquals(image.getWidth(), overlay.getWidth());
        assertEquals(image.getTop(), overlay.getTop());
        EditMediaActivityTest.drag(tablet, tablet.findViewById(R.id.rectangle_overlay_view_remove_object), 10, 10, 60, 40);
        tablet.findViewById(R.id.imageview_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(tablet).getResultCode());
        EditMediaModel result = (EditMediaModel) shadowOf(tablet).getResultIntent()
                .getSerializableExtra("IntentData_Remove_UnWanted_Object");
        RemoveObjectsModel rect = result.RemoveObjectModels.get(0);
        Rect shown = tablet.imageEditor.getCropRects()[0];
        assertEquals(60 * 800f / shown.width(), rect.AreaToDelogo.right, 0.01f);
        assertEquals(40 * 600f / shown.height(), rect.AreaToDelogo.bottom, 0.01f);
    }
}
